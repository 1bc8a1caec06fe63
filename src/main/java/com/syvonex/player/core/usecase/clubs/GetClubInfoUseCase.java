/*
 * Fetches club details from ClubApi.getClub for the stored id, on the io scheduler, with delivery
 * on the main thread.
 */
package com.syvonex.player.core.usecase.clubs;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.api.model.clubs.GetClubInfoEntity;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class GetClubInfoUseCase extends ApiUseCase<ClubApi> {

    private final String clubId;

    public GetClubInfoUseCase(ClubApi service, String clubId) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.clubId = clubId;
    }

    @Override
    protected Observable buildObservable() {
        // Defer waits to make the getClub call until something subscribes, so each subscribe sends
        // a fresh request instead of reusing one built earlier.
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                return fetchClubInfo();
            }

            public Observable<GetClubInfoEntity> fetchClubInfo() {
                return service.getClub(clubId);
            }
        });
    }
}
