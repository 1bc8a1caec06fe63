package com.syvonex.player.core.subscriber.clubs;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.usecase.clubs.GetClubByIdUseCase;

/**
 * Joins the club with the given id; GetClubByIdUseCase already makes the joinClub call.
 */
public class JoinClubUseCase extends GetClubByIdUseCase {

  public JoinClubUseCase(String clubId, ClubApi service) {
    super(clubId, service);
  }
}
