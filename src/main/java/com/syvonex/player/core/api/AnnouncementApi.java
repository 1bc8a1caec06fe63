/*
 * Declares one GET request that fetches the announcement for an event id and delivers the parsed
 * GetAdEntity as an RxJava Observable.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.ad.GetAdEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface AnnouncementApi {

    @Headers(value = {"Content-Type: application/json"})
    @GET("announcements/event/{eventId}")
    Observable<GetAdEntity> getAnnouncement(@Path("eventId") String eventId);

}
