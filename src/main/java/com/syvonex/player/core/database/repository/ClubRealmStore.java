package com.syvonex.player.core.database.repository;

import com.syvonex.player.core.model.SportInfo;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.mapper.ClubMapper;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;

import io.realm.am;

import rx.d_2;

public class ClubRealmStore {
    private static final String TAG = "l";
    private final am realm;

    public ClubRealmStore(am realm) {
        this.realm = realm;
    }

    /**
     * The club is added to the clubs of whatever getCurrentUserInfo() returns, which saveUserInfo
     * keeps to a single UserInfoModel.
     */
    public void addClubToCurrentUser(final UserInfoModel userInfo, final Club club) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                getCurrentUserInfo().getClubs().a(realm.b(ClubMapper.fromData(club)));
            }
        });
    }

    public UserInfoModel getCurrentUserInfo() {
        return realm.a(UserInfoModel.class).g();
    }

    public d_2<UserInfoModel> observeCurrentUserInfo() {
        return d_2.a(realm.a(UserInfoModel.class).g());
    }

    /**
     * The lookup is a SportInfo whose id equals the club's id.
     */
    public void removeClub(final Club club) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                (realm.a(SportInfo.class).a("id", club.getClubID()).g()).aM();
            }
        });
    }

    public void saveUserInfo(final UserInfoModel userInfo) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                // Removing all previous user info and make sure that we have only one user info object in realm
                UserInfoModel oldUserInfoToRemove = realm.a(UserInfoModel.class).g();

                // The first save finds no stored user info, so the removal is skipped.
                if (oldUserInfoToRemove != null) {
                    oldUserInfoToRemove.aM();
                }

                UserInfoMapper.updateUserInfo(realm, userInfo);
            }
        });
    }

    /**
     * Unlike addClubToCurrentUser, this adds the club to the result of realm.b(userInfo), built
     * from the given userInfo.
     */
    public void addClubToUser(final UserInfoModel userInfo, final Club club) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                UserInfoModel managedUser = realm.b(userInfo);
                managedUser.getClubs().a(realm.b(ClubMapper.fromData(club)));

            }
        });
    }

}
