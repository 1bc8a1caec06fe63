/*
 * Declares one GET request that asks whether the given API version is supported and delivers the
 * parsed ApiSupportEntity as an Observable.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.support.ApiSupportEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface ApiVersionApi {

    @GET("versions/{apiVersion}")
    @Headers({"Content-Type: application/json"})
    Observable<ApiSupportEntity> getApiSupport(@Path("apiVersion") String apiVersion);

}
