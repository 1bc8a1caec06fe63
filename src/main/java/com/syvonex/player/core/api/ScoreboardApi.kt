/*
 * Declares one Retrofit GET that fetches an event's scoreboard by event id and sends a JSON
 * Content-Type header.
 */
package com.syvonex.player.core.api

import com.syvonex.player.core.api.model.scoreboard.ScoreboardEntity
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import rx.Observable

interface ScoreboardApi {
    @Headers("Content-Type: application/json")
    @GET("events/{eventId}/scoreboard/")
    fun getScoreboard(@Path("eventId") id: String): Observable<ScoreboardEntity>
}
