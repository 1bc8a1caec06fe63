/*
 * Enumerates event categories, each tied to a string value, and converts both ways: toString gives
 * the value, and fromString parses it back case-insensitively, falling back to UNDEFINED.
 */
package com.syvonex.player.core.presentation.model

import android.util.Log

enum class EventLabel(val value: String) {
    UPCOMING("liveMy"),
    DISCOVER_LIVE_GAMES("liveOther"),
    MY_TEAM("vodMy"),
    MORE_VIDEOS("vodOther"),
    FAVORITE("favorite"),
    DEMO("demo"),
    DOWNLOADED_VIDEOS("downloadedVideos"),
    MY_CLIPS("myClips"),
    CLIPS("clips"),
    REMOTE_CLIPS("remoteClips"),
    PERSONAL_HIGHLIGHT("personalHighlight"),
    PERSONAL_HIGHLIGHT_FROM_CLIPS("personalHighlightFromClips"),
    DEMO_DEFAULT("default"),
    DEMO_PERSONAL("personal"),
    DOWNLOAD_FAVORITE("downloaded_favorite"),
    UNDEFINED("undefined");

    /**
     * Returns the string value, not the constant name, so interpolating UPCOMING yields "liveMy".
     */
    override fun toString(): String = value

    /**
     * True for exactly three labels; all others, including CLIPS and MY_CLIPS, give false.
     */
    val isRemote get() = when (this) {
        PERSONAL_HIGHLIGHT, REMOTE_CLIPS, PERSONAL_HIGHLIGHT_FROM_CLIPS -> true
        else -> false
    }

    companion object {
        private const val TAG = "EventLabel"

        /**
         * Scans in declaration order ignoring case, so "VODMY" yields MY_TEAM; null or unmatched
         * input logs an error and returns UNDEFINED.
         */
        fun fromString(eventLabel: String?): EventLabel {
            eventLabel?.let {
                for (label in values()) {
                    if (it.equals(label.value, true)) return label
                }
            }
            Log.e(TAG, " Undefined EventLabel; eventLabel = $eventLabel")
            return UNDEFINED
        }
    }
}
