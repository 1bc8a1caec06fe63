package com.syvonex.player.sdk;

import android.util.Log;

import java.util.Locale;

/**
 * Debug-level logging for the recording code.
 */
final class DebugLog {

    private DebugLog() {
    }

    static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * The message is built with String.format in Locale.US.
     */
    static void logFormatted(String tag, String format, Object... args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }
}
