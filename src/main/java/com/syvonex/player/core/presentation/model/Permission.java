/*
 * Access level read from lowercase strings, by Gson through SerializedName and by other callers
 * through fromString. fromString matches case-insensitively and maps null or unknown text to
 * UNDEFINED after logging an error, so callers always get a constant, never null; getName and
 * toString return the same text.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum Permission {
    @SerializedName(value = "all")
    ALL("all"),

    @SerializedName(value = "club")
    CLUB("club"),

    @SerializedName(value = "admin")
    ADMIN("admin"),

    @SerializedName(value = "undefined")
    UNDEFINED("undefined");

    private String text = null;

    Permission(String text) {
        this.text = text;
    }

    private static final String TAG = Permission.class.getSimpleName();

    public static Permission fromString(String text) {
        if (text != null) {
            for (Permission v : values()) {
                if (text.equalsIgnoreCase(v.text)) {
                    return v;
                }
            }
        }
        Log.e(TAG, " Permission type undefined; permission = " + text);
        return UNDEFINED;
    }

    @Override
    public String toString() {
        return text;
    }

    public String getName() {
        return text;
    }
}
