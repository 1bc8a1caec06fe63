/*
 * Fetches the current user from UserApi and maps the UserInfoEntity to a UserInfoModel. It saves
 * that model through ClubRealmStore inside a RealmRunnable, then emits the same model downstream.
 * Because the save sits inside map, it happens once per emitted response and is started before
 * subscribers receive the value.
 */
package com.syvonex.player.core.e.profile;

import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.RealmRunnable;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;

import io.realm.Realm;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SaveUserInfoRequest extends ApiUseCase<UserApi> {

    /**
     * Passed to RealmRunnable as its tag.
     */
    private static final String TAG = "d";

    public SaveUserInfoRequest(UserApi service) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
    }

    @Override
    protected Observable buildObservable() {
        return service.getCurrentUser()
                .map(new Func1<UserInfoEntity, UserInfoModel>() {

                    @Override
                    public UserInfoModel call(UserInfoEntity userInfoEntity) {
                        // One mapped instance is both stored and returned, so the saved copy and
                        // the emitted value come from a single mapping.
                        final UserInfoModel userInfo = UserInfoMapper.fromServerApi(userInfoEntity);

                        new RealmRunnable(TAG) {
                            @Override
                            protected void perform(Realm realm) {
                                new ClubRealmStore(realm).saveUserInfo(userInfo);
                            }
                        }.execute();

                        return userInfo;
                    }
                });
    }
}
