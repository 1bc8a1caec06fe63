/*
 * Declares the event endpoints for listing, searching and paging events, demo events and
 * favorites, creating, updating and deleting events, reading stream timestamps and camera types,
 * and publishing highlights. checkEvents returns Call, and every other method returns an
 * Observable. Several methods hit the same path with different query sets. Retrofit drops any
 * @Query whose value is null, so passing null omits status, type, sort or q, while the int offset
 * and limit are always sent.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.events.CameraTypeEntity;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity;
import com.syvonex.player.core.api.model.events.FavoriteData;
import com.syvonex.player.core.api.model.events.GetEventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.api.model.events.ResponseDataEntity;
import com.syvonex.player.core.api.model.events.Timestamp;
import com.syvonex.player.core.api.model.user.UserInfoEntity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface EventApi {

    /**
     * A HEAD response has no body, so callers read only its status code and headers. As a Call, it
     * must be executed or enqueued explicitly.
     */
    @HEAD("events/")
    @Headers({"Content-Type: application/json"})
    Call<Void> checkEvents(@Query("status") String status,
                                    @Query("type") String type);

    /**
     * With offset 40 and limit 20, the request becomes
     * users/me/favorite/events/?offset=40&limit=20, resolved against the base URL.
     */
    @GET("users/me/favorite/events/")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> getFavoriteEvents(@Query("offset") int offset,
                                                                 @Query("limit") int limit);

    @Headers({"Content-Type: application/json"})
    @POST("events")
    Observable<CreateUpdateEventEntity> createEvent(@Body CreateUpdateEventData data);

    /**
     * The parameter named eventId is a FavoriteData body serialized as JSON, not a path value.
     * Like removeFavoriteEvent, it returns the updated user info.
     */
    @Headers({"Content-Type: application/json"})
    @POST("users/me/favorite/events")
    Observable<UserInfoEntity> addFavoriteEvent(@Body FavoriteData eventId);

    /**
     * The response is parsed into a plain Object, so Gson yields generic maps, lists or primitives
     * rather than a typed model.
     */
    @DELETE("events/{eventId}")
    @Headers({"Content-Type: application/json"})
    Observable<Object> deleteEvent(@Path("eventId") String eventId);

    @GET("users/me/demo/events/")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> getDemoEvents(@Query("type") String type,
                                                             @Query("offset") int offset,
                                                             @Query("limit") int limit);

    @Headers({"Content-Type: application/json"})
    @PATCH("events/{eventId}")
    Observable<CreateUpdateEventEntity> updateEvent(@Path("eventId") String eventId,
                                                                   @Body CreateUpdateEventData data);

    @GET("users/me/demo/events/")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> searchDemoEvents(@Query("q") String q,
                                                                @Query("type") String type,
                                                                @Query("offset") int offset,
                                                                @Query("limit") int limit);


    /**
     * getEvents, getClubEvents and searchEvents share this path and differ only in the extra
     * clubId or q parameter. For example, searchEvents("x", null, null, 0, 10, null) sends only
     * q=x&offset=0&limit=10.
     */
    @GET("events/")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> getEvents(@Query("status") String statusType,
                                                         @Query("type") String eventType,
                                                         @Query("offset") int offset,
                                                         @Query("limit") int limit,
                                                         @Query("sort") String sort);

    @GET("events/")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> getClubEvents(@Query("status") String statusType,
                                                             @Query("type") String eventType,
                                                             @Query("clubId") String clubId,
                                                             @Query("offset") int offset,
                                                             @Query("limit") int limit,
                                                             @Query("sort") String sort);

    /**
     * Both path values are substituted URL-encoded. sourcePts carries the stream position as a
     * long, so 90000 becomes sourcePts=90000.
     */
    @GET("events/{eventId}/streams/{streamType}/timestamps")
    @Headers({"Content-Type: application/json"})
    Observable<Timestamp> getTimestamp(@Path("eventId") String eventId,
                                                      @Path("streamType") String streamType,
                                                      @Query("sourceStreamName") String sourceStreamName,
                                                      @Query("sourcePts") long streamPosition);


    @DELETE("users/me/favorite/events/{eventId}")
    @Headers({"Content-Type: application/json"})
    Observable<UserInfoEntity> removeFavoriteEvent(@Path("eventId") String eventId);

    @GET("users/me/favorite/events/")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> searchFavoriteEvents(@Query("q") String q,
                                                                @Query("offset") int offset,
                                                                @Query("limit") int limit);

    @GET("events/")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> searchEvents(@Query("q") String q,
                                                            @Query("status") String statusType,
                                                            @Query("type") String eventType,
                                                            @Query("offset") int offset,
                                                            @Query("limit") int limit,
                                                            @Query("sort") String sort);

    /**
     * sportTypes is a single string, unlike TeamApi's list parameter, so several values are not
     * expanded into repeated query parameters.
     */
    @GET("events/sport-types/")
    @Headers({"Content-Type: application/json"})
    Observable<CameraTypeEntity> getCameraTypes(@Query("sportTypes") String sportTypes);

    @GET("events/{eventId}")
    @Headers({"Content-Type: application/json"})
    Observable<GetEventEntity> getEvent(@Path("eventId") String eventId);

    @GET
    @Headers({"Content-Type: application/json"})
    Observable<GetEventsEntity> getEventsByUrl(@Url String url);

    /**
     * Publish and unpublish are body-less POSTs that both return a ClipEntity wrapped in
     * ResponseDataEntity.
     */
    @Headers({"Content-Type: application/json"})
    @POST("events/highlights/{highlightId}/publish")
    Observable<ResponseDataEntity<ClipEntity>> publishHighlight(@Path("highlightId") String highlightId);

    @Headers({"Content-Type: application/json"})
    @POST("events/highlights/{highlightId}/unpublish")
    Observable<ResponseDataEntity<ClipEntity>> unpublishHighlight(@Path("highlightId") String highlightId);
}
