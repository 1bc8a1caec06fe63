/*
 * Removes a user from a club through UserApi.removeUserFromClub, using the club and user ids fixed
 * at construction, and returns that call's Observable of UserEntity.
 */
package com.syvonex.player.core.e.users;

import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class UserRequest extends ApiUseCase<UserApi> {

    private final String clubId;
    private final String userId;

    public UserRequest(UserApi service, String clubId, String userId) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.clubId = clubId;
        this.userId = userId;
    }

    @Override
    protected Observable<UserEntity> buildObservable() {
        return service.removeUserFromClub(clubId, userId);
    }
}
