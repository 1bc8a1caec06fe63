/*
 * Lists the notification kinds, each tied to one lowercase word that both Gson and fromString use
 * to pick the constant.
 */
package com.syvonex.player.core.presentation.model.notifications;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum NotificationType {
    @SerializedName("personal")
    PERSONAL("personal"),
    @SerializedName("club")
    CLUB("club"),
    @SerializedName("undefined")
    UNDEFINED("undefined");

    private static final String TAG = NotificationType.class.getSimpleName();
    private String text = null;

    NotificationType(String text) {
        this.text = text;
    }

    /**
     * Matching ignores case, so "Club" gives CLUB. Null or an unknown word such as "group" logs an
     * error and returns UNDEFINED, so the result is never null.
     */
    public static NotificationType fromString(String notificationType) {
        if (notificationType != null) {
            for (NotificationType type : NotificationType.values()) {
                if (notificationType.equalsIgnoreCase(type.text)) {
                    return type;
                }
            }
        }
        Log.e(TAG, " Undefined NotificationType; notificationType = " + notificationType);
        return UNDEFINED;
    }

    public String getName() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
