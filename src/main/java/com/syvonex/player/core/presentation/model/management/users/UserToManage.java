/*
 * Holds one user shown for management: the name, profile URL and id are fixed at construction, and
 * only the status string can change afterwards.
 */
package com.syvonex.player.core.presentation.model.management.users;

public class UserToManage {
    /**
     * Known status values. The constructor and setStatus do not check their argument against these
     * constants, so any string can be stored.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_JOINED = "joined";

    public final String profileUrl;
    public final String userId;
    public final String username;
    private String status;

    public UserToManage(String username, String profileUrl, String userId, String status) {
        this.username = username;
        this.profileUrl = profileUrl;
        this.userId = userId;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Calling equals on the constant means a null status gives false here instead of throwing.
     */
    public boolean isPending() {
        return STATUS_PENDING.equals(status);
    }

    @Override
    public String toString() {
        return "UserToManage{" +
                "profileUrl='" + profileUrl + '\'' +
                ", userId='" + userId + '\'' +
                ", username='" + username + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
