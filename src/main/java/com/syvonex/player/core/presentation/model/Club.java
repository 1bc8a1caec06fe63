/*
 * Holds one club's id, name, description, membership status, logo URL and flags for subscription,
 * layout state, scoreboard and admin rights, and passes them between Android components as a
 * Parcelable. Identity for equals and hashCode rests on clubID alone, so two instances with the
 * same id but different names count as the same entry in sets and maps. The Parcel constructor and
 * writeToParcel must keep one field order, and the status travels as its enum ordinal, with -1
 * standing for null.
 */
package com.syvonex.player.core.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class Club implements Parcelable {

    private String clubID;
    private String name;
    private String description;
    private boolean layoutState;
    private ClubStatus status;
    private boolean hasSubscription;
    private ClubLocation location;
    private String logoUrl;
    private boolean hasScoreboard;
    private boolean isAdmin;

    public Club() {
    }

    public Club(String clubID, String name, String description, ClubStatus status) {
        this.clubID = clubID;
        this.name = name;
        this.description = description;
        this.status = status;
    }

    protected Club(Parcel in) {
        clubID = in.readString();
        name = in.readString();
        description = in.readString();
        // The int is used as an index into ClubStatus.values(), so the declaration order of
        // ClubStatus must match on both the writing and the reading side; -1 maps back to null.
        int tmpStatus = in.readInt();
        status = tmpStatus == -1 ? null : ClubStatus.values()[tmpStatus];
        hasSubscription = in.readByte() != 0;
        logoUrl = in.readString();
        // layoutState is read after logoUrl, matching writeToParcel rather than the field
        // declaration order.
        layoutState = in.readByte() != 0;
        hasScoreboard = in.readByte() != 0;
        isAdmin = in.readByte() != 0;
    }

    // Two clubs are equal when both ids are null or the ids are equal strings; every other field
    // is ignored. hashCode follows the same rule and returns 0 for a null id, so the two stay
    // consistent.
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Club
                && (clubID == null ? ((Club) obj).clubID == null : clubID.equals(((Club) obj).clubID));
    }

    public String getClubID() {
        return clubID;
    }

    public void setClubID(String clubID) {
        this.clubID = clubID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ClubLocation getLocation() {
        return location;
    }

    public void setLocation(ClubLocation location) {
        this.location = location;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ClubStatus getStatus() {
        return status;
    }

    public void setStatus(ClubStatus status) {
        this.status = status;
    }

    public boolean hasSubscription() {
        return hasSubscription;
    }

    @Override
    public int hashCode() {
        return clubID != null ? clubID.hashCode() : 0;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    // Returns the hasScoreboard field; its setter is setScoreboardAvailable.
    public boolean scoreboardAvailable() {
        return hasScoreboard;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public void setScoreboardAvailable(boolean scoreboardAvailable) {
        this.hasScoreboard = scoreboardAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clubID);
        dest.writeString(name);
        dest.writeString(description);
        // A null status is written as -1, which the Parcel constructor turns back into null; any
        // other status is written as its ordinal, e.g. JOINED as 1.
        dest.writeInt(status == null ? -1 : status.ordinal());
        dest.writeByte((byte) (hasSubscription ? 1 : 0));
        dest.writeString(logoUrl);
        dest.writeByte((byte) (layoutState ? 1 : 0));
        dest.writeByte((byte) (hasScoreboard ? 1 : 0));
        dest.writeByte((byte) (isAdmin ? 1 : 0));
    }

    public static final Creator<Club> CREATOR = new Creator<Club>() {
        @Override
        public Club createFromParcel(Parcel in) {
            return new Club(in);
        }

        @Override
        public Club[] newArray(int size) {
            return new Club[size];
        }
    };
}
