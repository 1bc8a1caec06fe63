/*
 * Reads the current user from the local Realm store instead of the network, maps it with
 * UserInfoMapper.fromModel and emits it as a single User. Observable.defer postpones the read
 * until subscription, so every subscriber triggers its own read on the thread it subscribes on.
 */
package com.syvonex.player.core.e.profile;

import android.util.Log;

import com.syvonex.player.core.RealmSupplier;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;

import io.realm.Realm;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

public class UserInfoRequest extends UseCase {

    public static final String TAG = "b";

    public UserInfoRequest() {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread());
    }

    @Override
    protected Observable buildObservable() {
        return Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                // Logs the thread id, so you can see which thread runs the deferred Realm read.
                Log.d(TAG, "defer: " + Thread.currentThread().getId());
                return new RealmSupplier<Observable<User>>(TAG) {
                    @Override
                    protected Observable<User> perform(Realm realm) {
                        final ClubRealmStore clubRealmStore = new ClubRealmStore(realm);
                        // The user is mapped while the Realm is still available inside perform,
                        // and only the mapped User leaves the supplier through Observable.just.
                        final User user = UserInfoMapper.fromModel(clubRealmStore.getCurrentUserInfo());
                        return Observable.just(user);
                    }
                }.execute();
            }
        });
    }
}
