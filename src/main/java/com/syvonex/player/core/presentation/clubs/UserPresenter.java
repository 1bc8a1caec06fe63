/*
 * Reads the current user from the default Realm on the io scheduler, maps it to a User and shows
 * it on a UserClubsView on the Android main thread. onAttach replaces any live subscription with a
 * fresh read. The success callback splits the user's clubs into admin, joined and pending lists
 * for the view. onDetach cancels the read and clears the view, and both callbacks check the view
 * before using it.
 */
package com.syvonex.player.core.presentation.clubs;

import android.util.Log;

import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.util.SystemUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserPresenter implements Presenter
{
    private UserClubsView view;
    private Subscription subscription;

    public UserPresenter(final UserClubsView view)
    {
        SystemUtils.checkNotNull(view);

        this.view = view;
    }

    @Override
    public void onAttach() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // LATEST backpressure keeps only the newest User when the subscriber lags; each
        // subscription here emits at most one.
        subscription = Observable.create(new Action1<Emitter<User>>() {
            @Override
            public void call(Emitter<User> emitter) {
                readUserFromRealm(emitter);
            }

            public void readUserFromRealm(Emitter<User> emitter) {
                Realm realm = null;
                try {
                    // The Realm is opened and closed within this call on the io thread, because
                    // Realm instances are bound to the thread that opened them; the mapping runs
                    // before the finally block closes it.
                    realm =  Realm.getDefaultInstance();

                    Log.d("Realm", "Realm opened in:" + this +  ". Thread:" + Thread.currentThread().getId());

                    emitter.onNext(UserInfoMapper.fromModel(new ClubRealmStore(realm).getCurrentUserInfo()));
                    emitter.onCompleted();
                } catch (Exception e) {
                    // Any failure, including one thrown by the mapper, goes to the error callback
                    // instead of escaping on the io thread.
                    emitter.onError(e);
                } finally {
                    if (realm != null && !realm.isClosed()) {
                        realm.close();
                        Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                    }
                }
            }

        }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        onUserLoaded(user);
                    }

                    public void onUserLoaded(User user) {
                        if (view != null) {
                            view.showUser(user);
                            // getAdminClubs may be null, and the loop below checks for that before
                            // calling contains on it.
                            view.showAdminClubs(user.getAdminClubs());

                            List<Club> joinedClubs = new ArrayList<>();
                            List<Club> pendingClubs = new ArrayList<>();

                            // Admin clubs, matched with equals, are left out of both lists, and
                            // clubs with any other status are dropped. Example: A admin, B JOINED
                            // and C PENDING give pending [C] and joined [B].
                            for (Club club : user.getClubs()) {
                                if (user.getAdminClubs() != null && user.getAdminClubs().contains(club)) {
                                    continue;
                                }

                                if (club.getStatus() == ClubStatus.JOINED) {
                                    joinedClubs.add(club);
                                } else if (club.getStatus() == ClubStatus.PENDING) {
                                    pendingClubs.add(club);
                                }
                            }

                            view.showUserClubs(pendingClubs);
                            view.showAllClubs(joinedClubs);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        onFailure(error);
                    }

                    public void onFailure(Throwable error) {
                        // No error message reaches the view; it is only told to show its empty
                        // state.
                        error.printStackTrace();

                        if (view != null) {
                            view.showEmpty();
                        }
                    }
                });
    }

    @Override
    public void onDetach()
    {
        // The isUnsubscribed check avoids cancelling twice, and clearing view makes both callbacks
        // no-ops.
        if (subscription != null && !subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
        }

        view = null;
    }
}
