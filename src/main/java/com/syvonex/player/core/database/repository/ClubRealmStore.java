/*
 * Keeps the signed-in user's info and club links in Realm. Each write runs in its own
 * realm.executeTransaction on the injected Realm, and reads query that same instance, so all calls
 * belong on the thread that opened it. The code expects at most one UserInfoModel: saveUserInfo
 * deletes the old one before writing, and the readers take findFirst.
 */
package com.syvonex.player.core.database.repository;

import com.syvonex.player.core.model.SportInfo;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.mapper.ClubMapper;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;

import io.realm.Realm;

import rx.Observable;

public class ClubRealmStore {
    private static final String TAG = "l";
    private final Realm realm;

    public ClubRealmStore(Realm realm) {
        this.realm = realm;
    }

    public void addClubToCurrentUser(final UserInfoModel userInfo, final Club club) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // If no UserInfoModel is stored, getCurrentUserInfo returns null here and the call
                // throws, so executeTransaction cancels the write.
                getCurrentUserInfo().getClubs().add(realm.copyToRealmOrUpdate(ClubMapper.fromData(club)));
            }
        });
    }

    /**
     * Returns null when nothing is stored; otherwise the result is a live managed object valid
     * only while this realm is open.
     */
    public UserInfoModel getCurrentUserInfo() {
        return realm.where(UserInfoModel.class).findFirst();
    }

    /**
     * Observable.just runs the query now, at call time, not on subscribe, and emits that single
     * value, which may be null.
     */
    public Observable<UserInfoModel> observeCurrentUserInfo() {
        return Observable.just(realm.where(UserInfoModel.class).findFirst());
    }

    public void removeClub(final Club club) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                (realm.where(SportInfo.class).equalTo("name", club.getClubID()).findFirst()).deleteFromRealm();
            }
        });
    }

    public void saveUserInfo(final UserInfoModel userInfo) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Removing all previous user info and make sure that we have only one user info object in realm
                UserInfoModel oldUserInfoToRemove = realm.where(UserInfoModel.class).findFirst();

                if (oldUserInfoToRemove != null) {
                    oldUserInfoToRemove.deleteFromRealm();
                }

                // The delete above and this write share one transaction, so if updateUserInfo
                // throws, both are rolled back and the previous user info stays.
                UserInfoMapper.updateUserInfo(realm, userInfo);
            }
        });
    }

    /**
     * Unlike addClubToCurrentUser, this adds the club to the result of realm.copyToRealmOrUpdate(userInfo), built
     * from the given userInfo.
     */
    public void addClubToUser(final UserInfoModel userInfo, final Club club) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // When userInfo is unmanaged, the club goes onto the managed copy returned here,
                // and the caller's userInfo object does not see it.
                UserInfoModel managedUser = realm.copyToRealmOrUpdate(userInfo);
                managedUser.getClubs().add(realm.copyToRealmOrUpdate(ClubMapper.fromData(club)));

            }
        });
    }

}
