/*
 * Sends a new picture value to UserApi.updateUserPicture, wrapped in an UpdatePictureData body,
 * and returns the service's Observable unchanged.
 */
package com.syvonex.player.core.e.profile;

import com.syvonex.player.core.api.model.user.UpdatePictureData;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class UpdatePictureRequest extends ApiUseCase<UserApi> {

    private String picture;

    public UpdatePictureRequest(UserApi service, String picture) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.picture=picture;
    }

    @Override
    protected Observable buildObservable() {
        // A fresh body is built on each buildObservable call from the picture given to the
        // constructor.
        UpdatePictureData updatePictureData = new UpdatePictureData();
        updatePictureData.setPicture(picture);
        return service.updateUserPicture(updatePictureData);
    }
}
