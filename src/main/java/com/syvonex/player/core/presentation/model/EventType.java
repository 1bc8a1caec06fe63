/*
 * Kind of event, mapped to lowercase strings for Gson through SerializedName and for manual
 * parsing through fromString. fromString matches case-insensitively and, for null or unmatched
 * text, logs an error and returns UNDEFINED rather than null; toString and getName both return the
 * same text.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum EventType {
    @SerializedName(value = "game")
    GAME("game"),

    @SerializedName(value = "training")
    TRAINING("training"),

    @SerializedName(value = "other")
    OTHER("other"),

    @SerializedName(value = "undefined")
    UNDEFINED("undefined");

    private String text = null;
    EventType(String text) {
        this.text = text;
    }

    private static final String TAG = EventType.class.getSimpleName();

    public static EventType fromString(String text) {
        if (text != null) {
            for (EventType type : values()) {
                if (text.equalsIgnoreCase(type.text)) {
                    return type;
                }
            }
        }
        Log.e(TAG, "Undefined EventType; eventType = " + text);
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
