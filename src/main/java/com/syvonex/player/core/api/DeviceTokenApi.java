/*
 * Declares the endpoints that register, replace and remove the current user's device token, plus
 * one that asks the server for a test push notification.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.PNTestEntity;
import com.syvonex.player.core.api.model.user.DeviceToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

/**
 * These methods return Call rather than Observable, so each call must be executed or enqueued explicitly.
 */
public interface DeviceTokenApi {

    @Headers({"Content-Type: application/json"})
    @POST("users/me/deviceTokens")
    Call<Void> registerDeviceToken(@Body DeviceToken data);

    @DELETE("users/me/deviceTokens/{token}")
    @Headers({"Content-Type: application/json"})
    Call<Void> unregisterDeviceToken(@Path("token") String token);

    @Headers({"Content-Type: application/json"})
    @PUT("users/me/deviceTokens/{token}")
    Call<Void> updateDeviceToken(@Path("token") String token, @Body DeviceToken data);

    /**
     * Unlike the three token calls, this returns an Observable, so it works only through a
     * Retrofit that has the RxJava call adapter registered.
     */
    @GET("users/me/test-pn")
    @Headers({"Content-Type: application/json"})
    Observable<PNTestEntity> getTestNotification();

}
