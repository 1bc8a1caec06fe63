package com.syvonex.player.core.presentation.model.management.users;

/**
 * Member counts of one club: approved users and users still waiting for approval.
 */
public class UsersMetadata {

    public final int approvedCount;
    public final int pendingCount;

    public UsersMetadata(int approvedCount, int pendingCount) {
        this.approvedCount = approvedCount;
        this.pendingCount = pendingCount;
    }
}
