/*
 * Lists the event label types with their wire strings, which toString returns. fromString matches
 * case-insensitively, so "My" gives MY, while null or unmatched text is logged and returns
 * UNDEFINED.
 */
package com.syvonex.player.core.api.model.events

import android.util.Log

enum class EventsLabelType(val value: String) {
    MY("my"),
    OTHER("other"),
    UNDEFINED("undefined");

    override fun toString(): String {
        return value
    }

    companion object {
        private const val TAG = "EventLabelType"

        fun fromString(eventLabel: String?): EventsLabelType {
            if (eventLabel != null) {
                for (status in EventsLabelType.values()) {
                    if (eventLabel.equals(status.value, ignoreCase = true)) {
                        return status
                    }
                }
            }
            Log.e(TAG, " Undefined EventsLabelType; EventsLabelType =$eventLabel")
            return UNDEFINED
        }
    }
}
