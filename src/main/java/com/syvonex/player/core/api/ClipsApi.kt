/*
 * Declares the Retrofit calls for a user's cut clips: fetch one by id, list them by query map or
 * by a full URL, update and delete one, and create clips. The three create methods post to the
 * same path and differ only in the body type they send, so the JSON content alone tells the
 * requests apart.
 */
package com.syvonex.player.core.api

import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.api.model.events.CutClipData
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.api.model.events.UpdateCutClipData
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url
import rx.Observable

/**
 * Retrofit endpoints for cut clips under users/me. Every call sends a JSON Content-Type header and
 * returns an Observable.
 */
interface ClipsApi {

    @Headers("Content-Type: application/json")
    @GET("users/me/cutclips/{cutClipId}")
    fun getCutClip(@Path("cutClipId") id :String): Observable<ClipEntity>

    @Headers("Content-Type: application/json")
    @DELETE("users/me/cutclips/{clipId}")
    fun deleteCutClip(@Path("clipId") id :String): Observable<Void>

    @Headers("Content-Type: application/json")
    @PATCH("users/me/cutclips/{cutClipId}")
    fun updateCutClip(@Path("cutClipId") cutClipId: String, @Body updateCutClipData: UpdateCutClipData): Observable<ClipEntity>

    /**
     * Each map entry becomes one query parameter, and the trailing slash in the path stays part of
     * the request URL.
     */
    @Headers("Content-Type: application/json")
    @GET("users/me/cutclips/")
    fun getCutClips(@QueryMap underscoreRemovedMap: Map<String, String>): Observable<ClipsEntity>


    /**
     * The given URL is used as it is, so a caller can fetch a listing from a URL it already holds
     * instead of building a query map.
     */
    @Headers("Content-Type: application/json")
    @GET
    fun getCutClipsByUrl(@Url url: String): Observable<ClipsEntity>

    /**
     * Unlike the two create methods below, this one declares its emitted item as nullable.
     */
    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips")
    fun createCutClip(@Body request: CutClipData): Observable<ClipEntity?>

    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips")
    fun createHighlightClip(@Body highlightData: HighlightData): Observable<ClipEntity>

    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips")
    fun createHighlightFromClips(@Body highlightData: HighlightFromClips): Observable<ClipEntity>
}
