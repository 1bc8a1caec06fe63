/*
 * Sends ClubApi.joinClub for the stored club id, subscribing on io and observing on the main
 * thread, and passes the response through unmapped.
 */
package com.syvonex.player.core.usecase.clubs;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetClubByIdUseCase extends ApiUseCase<ClubApi> {

  public final String clubId;

  public GetClubByIdUseCase(String clubId, ClubApi service) {
    super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
    this.clubId = clubId;
  }

  @Override
  protected Observable buildObservable() {
    return service.joinClub(clubId);
  }
}
