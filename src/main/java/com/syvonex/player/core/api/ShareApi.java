/*
 * Declares the sharing endpoints for creating a share, creating and resolving a shared clip link,
 * looking up a share by target, and adding users to a share. All of them return Observables.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.share.GenerateShareIdEntity;
import com.syvonex.player.core.api.model.share.GetShareIdEntity;
import com.syvonex.player.core.api.model.share.GetSharedClipEntity;
import com.syvonex.player.core.api.model.share.ShareClipEntity;
import com.syvonex.player.core.api.model.share.ShareData;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ShareApi {
    @Headers({"Content-Type: application/json"})
    @POST("shares")
    Observable<GenerateShareIdEntity> createShare(@Body ShareData shareData);

    @Headers({"Content-Type: application/json"})
    @POST("clips/{clipId}/shared-link")
    Observable<ShareClipEntity> shareClip(@Path("clipId") String clipId);

    @GET("shares/")
    @Headers({"Content-Type: application/json"})
    Observable<GetShareIdEntity> getShareId(@Query("targetId") String targetId,
                                                           @Query("target") String target);

    @GET("clips/shared-link/{clipToke}/")
    @Headers({"Content-Type: application/json"})
    Observable<GetSharedClipEntity> getSharedClip(@Path("clipToke") String clipToken);

    /**
     * Returns the raw Response with an unconverted body, so callers check the status and read or
     * close the body themselves instead of receiving a parsed model.
     */
    @Headers({"Content-Type: application/json"})
    @POST("shares/{shareId}/users/")
    Observable<Response<ResponseBody>> addShareUsers(@Path("shareId") String shareId);
}
