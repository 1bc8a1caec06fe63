package com.syvonex.player.core.presentation.model.management.users;

/**
 * The member counts of the club with the given id.
 */
public class ClubStatisticInfo {

    public final String clubId;
    public final UsersMetadata usersMetadata;

    public ClubStatisticInfo(String clubId, UsersMetadata usersMetadata) {
        this.clubId = clubId;
        this.usersMetadata = usersMetadata;
    }
}
