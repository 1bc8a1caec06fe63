package com.syvonex.player.core.subscriber.clubs;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.usecase.clubs.GetClubMembersUseCase;

/**
 * Leaves the club with the given id; GetClubMembersUseCase already makes the leaveClub call.
 */
public class LeaveClubUseCase extends GetClubMembersUseCase {

  public LeaveClubUseCase(ClubApi service, String clubId) {
    super(service, clubId);
  }
}
