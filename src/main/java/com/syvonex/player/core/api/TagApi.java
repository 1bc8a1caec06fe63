/*
 * Declares the tag endpoints of an event for creating, listing, paging by URL, updating and
 * deleting tags. Each is scoped by the event id in the path where one is used, and all return
 * Observables.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.events.tag.TagAttributes;
import com.syvonex.player.core.api.model.events.tag.TagEntityFull;
import com.syvonex.player.core.api.model.events.tag.TagsEntity;
import com.syvonex.player.core.api.model.events.tag.UpdateTagData;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface TagApi {

    @Headers({"Content-Type: application/json"})
    @POST("events/{eventId}/tags/")
    Observable<TagEntityFull> createTag(@Path("eventId") String eventId,
                                                       @Body TagAttributes tagAttributes);

    /**
     * The declared result is kotlin.Unit, which carries no data, so subscribers learn only whether
     * the delete finished or failed.
     */
    @DELETE("events/{eventId}/tags/{tagId}")
    @Headers({"Content-Type: application/json"})
    Observable<kotlin.Unit> deleteTag(@Path("eventId") String eventId,
                                           @Path("tagId") String tagId);

    /**
     * Retrofit drops null permission or streamName values from the query, while offset and limit
     * are always sent. For example, getTags("e1", null, 0, 50, null) requests
     * events/e1/tags/?offset=0&limit=50.
     */
    @GET("events/{eventId}/tags/")
    @Headers({"Content-Type: application/json"})
    Observable<TagsEntity> getTags(@Path("eventId") String eventId,
                                                  @Query("permission") String permission,
                                                  @Query("offset") int offset,
                                                  @Query("limit") int limit,
                                                  @Query("streamName") String streamName);

    /**
     * Accepts the whole request URL, which Retrofit resolves against the base URL, so the event id
     * and any query parameters must already be in it.
     */
    @GET
    @Headers({"Content-Type: application/json"})
    Observable<TagsEntity> getTagsByUrl(@Url String url);

    /**
     * The PATCH body is an UpdateTagData, a different type from the TagAttributes used on create,
     * and the response is the full tag.
     */
    @Headers({"Content-Type: application/json"})
    @PATCH("events/{eventId}/tags/{tagId}")
    Observable<TagEntityFull> updateTag(@Path("eventId") String eventId,
                                                       @Path("tagId") String tagId,
                                                       @Body UpdateTagData tagData);

}
