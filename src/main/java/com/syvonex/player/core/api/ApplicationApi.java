/*
 * Declares one GET request that fetches application information for an app id and delivers the
 * parsed AppInfoEntity as an Observable.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.application.AppInfoEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface ApplicationApi {

    @GET("applications/{appId}")
    @Headers({"Content-Type: application/json"})
    Observable<AppInfoEntity> getApplication(@Path("appId") String appId);

}
