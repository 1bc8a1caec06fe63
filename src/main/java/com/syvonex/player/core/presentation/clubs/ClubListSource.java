/*
 * Holds one ClubListSourceType that names which kind of club list is being shown.
 */
package com.syvonex.player.core.presentation.clubs;

public class ClubListSource {

    public final ClubListSourceType type;

    public ClubListSource(ClubListSourceType type) {
        this.type = type;
    }

    public enum ClubListSourceType {
        NOTIFICATION_CLUB, ADMIN_CLUBS_LIST, USER_CLUBS_LIST, ALL_CLUB_LIST, CLUB_INFO_SIGNAL_ERROR,
    }
}
