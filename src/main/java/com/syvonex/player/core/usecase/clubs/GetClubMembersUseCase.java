/*
 * Sends ClubApi.leaveClub for the stored club id, subscribing on io and observing on the main
 * thread; the response reaches the subscriber unchanged.
 */
package com.syvonex.player.core.usecase.clubs;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetClubMembersUseCase extends ApiUseCase<ClubApi> {

    private final String clubId;

    public GetClubMembersUseCase(ClubApi service, String clubId) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.clubId = clubId;
    }

    @Override
    protected Observable buildObservable() {
        return service.leaveClub(clubId);
    }
}
