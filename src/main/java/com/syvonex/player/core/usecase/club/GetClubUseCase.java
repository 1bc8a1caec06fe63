/*
 * Requests the application with the stored id from ApplicationApi. It subscribes on the io
 * scheduler and delivers the raw response on the Android main thread.
 */
package com.syvonex.player.core.usecase.club;

import com.syvonex.player.core.api.ApplicationApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetClubUseCase extends ApiUseCase<ApplicationApi> {

    private final String applicationId;

    public GetClubUseCase(ApplicationApi service, String appId) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.applicationId = appId;
    }

    @Override
    protected Observable buildObservable() {
        return service.getApplication(applicationId);
    }
}
