/*
 * Lists media providers. Each constant is bound to lowercase text that Gson uses through
 * SerializedName and that toString returns.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum Provider {

    @SerializedName("local")
    LOCAL("local"),

    @SerializedName("facebook")
    FACEBOOK("facebook"),
    @SerializedName("playon")
    PLAYON("playon"),
    @SerializedName("undefined")
    UNDEFINED("undefined");

    private static final String TAG = Provider.class.getSimpleName();
    private String text = null;

    Provider(String text) {
        this.text = text;
    }

    /**
     * Matches the text ignoring case, so "Facebook" gives FACEBOOK. Null or unknown text logs an
     * error and yields UNDEFINED.
     */
    public static Provider fromString(String text) {
        if(text != null) {
            for (Provider b : Provider.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        Log.e(TAG, " Provider type undefined; Provider = " + text);
        return UNDEFINED;
    }

    @Override
    public String toString() {
        return text;
    }
}
