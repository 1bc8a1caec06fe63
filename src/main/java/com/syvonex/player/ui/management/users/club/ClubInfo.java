/*
 * Holds a club id and club name in public final fields set once by the constructor; toString
 * prints both values quoted.
 */
package com.syvonex.player.ui.management.users.club;

public class ClubInfo {
    public final String clubId;
    public final String clubName;

    public ClubInfo(String clubId, String clubName) {
        this.clubId = clubId;
        this.clubName = clubName;
    }

    @Override
    public String toString() {
        return "PendingUsersListChangedEvent{" +
                "clubId='" + clubId + '\'' +
                ", clubName='" + clubName + '\'' +
                '}';
    }
}
