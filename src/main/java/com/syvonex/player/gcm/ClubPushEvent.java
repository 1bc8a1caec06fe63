/*
 * Value object pairing a club id with a club status, with an action string for announcing club
 * changes.
 */
package com.syvonex.player.gcm;

import com.syvonex.player.core.presentation.model.ClubStatus;

public class ClubPushEvent {

    /**
     * Built from the simple class name, so its value is "ClubPushEventclubsChanged".
     */
    public static final String clubsChangedAction = ClubPushEvent.class.getSimpleName() + "clubsChanged";

    public final String clubId;

    public final ClubStatus clubStatus;

    /**
     * Package-private, so only code in this package can create events.
     */
    ClubPushEvent(String clubId, ClubStatus clubStatus) {
        this.clubId = clubId;
        this.clubStatus = clubStatus;
    }

    @Override
    public String toString() {
        return "ClubPushEvent{" +
                "clubId='" + clubId + '\'' +
                ", clubStatus=" + clubStatus +
                '}';
    }
}
