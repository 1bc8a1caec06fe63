/*
 * Maps role strings to user roles. READONLY's serialized text is "user".
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum UserRole {

    @SerializedName("admin")
    ADMIN("admin"),

    @SerializedName("user")
    READONLY("user"),

    @SerializedName("demouser")
    DEMO_USER("demouser");

    private static final String TAG = UserRole.class.getSimpleName();
    private String text = null;

    UserRole(String text) {
        this.text = text;
    }

    /**
     * Matches the text ignoring case. Null or unknown input yields READONLY.
     */
    public static UserRole fromString(String text) {
        if(text != null) {
            for (UserRole b : UserRole.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }

            // For unmatched non-null text, this message is logged, and then the one below is also
            // logged before READONLY is returned.
            Log.e(TAG, "Can't parse user role; role=" +
                    text + " . Setting by default role = UserRole.READONLY");
        }
        Log.e(TAG, "Can't parse user role; current user role == null; Setting by default role = UserRole.READONLY");
        return READONLY;
    }

    @Override
    public String toString() {
        return text;
    }
}
