/*
 * Lists the event statuses with their wire strings; toString returns the wire string, so the
 * mapper's joined lists hold values such as "live" rather than enum names. fromString matches
 * case-insensitively, so "LIVE" gives LIVE, while null or unknown text is logged and returns
 * UNDEFINED.
 */
package com.syvonex.player.core.api.model.events

import android.util.Log

enum class EventsLabelStatus(val value: String) {
    UPCOMING("upcoming"),
    LIVE("live"),
    MOVING_TO_VOD("moving-to-vod"),
    VOD("vod"),
    INITIALIZING("initializing"), UNDEFINED("undefined");

    override fun toString(): String {
        return value
    }


    companion object {
        private const val TAG = "EventsLabelStatus"
        fun fromString(eventLabel: String?): EventsLabelStatus {
            if (eventLabel != null) {
                for (status in EventsLabelStatus.values()) {
                    if (eventLabel.equals(status.value, ignoreCase = true)) {
                        return status
                    }
                }
            }
            Log.e(TAG, " Undefined EventLabel; eventLabel = $eventLabel")
            return UNDEFINED
        }
    }
}
