/*
 * Membership status of a club, mapped to lowercase strings for Gson through SerializedName and for
 * other code through fromString. fromString compares case-insensitively against each constant's
 * text and, for null or unknown input, logs an error and returns OTHER, so it never returns null.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum ClubStatus {
    @SerializedName(value = "pending")
    PENDING("pending"),

    @SerializedName(value = "joined")
    JOINED("joined"),

    @SerializedName(value = "rejected")
    REJECTED("rejected"),
    @SerializedName(value = "other")
    OTHER("other");

    private String text = null;

    @Override
    public String toString() {
        return text;
    }

    ClubStatus(String text) {
        this.text = text;
    }

    private static final String TAG = ClubStatus.class.getSimpleName();

    public static ClubStatus fromString(String text) {
        if (text != null) {
            for (ClubStatus v : values()) {
                if (text.equalsIgnoreCase(v.text)) {
                    return v;
                }
            }
        }
        Log.e(TAG, " Undefined ClubStatus; clubStatus = " + text);
        return OTHER;
    }
}
