/*
 * Converts presentation EventLabel values to the status and type strings built from
 * EventsLabelStatus and EventsLabelType, and converts statuses back to labels. The outbound
 * methods return either a comma-joined status list or a single type value. The string overload of
 * fromStatusToEventLabel only accepts those exact joined strings or "vod". Unmapped input is
 * logged and given a fallback, except in the string parser, which throws.
 */
package com.syvonex.player.core.api.model.events

import android.util.Log
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.util.SystemUtils

object EventLabelMapper {
    private const val TAG = "EventsLabelStatus"

    fun fromEventLabelToStatus(label: EventLabel): String {
        return when (label) {
            EventLabel.UPCOMING -> LIVE_AND_UPCOMING_AND_INIT
            EventLabel.DISCOVER_LIVE_GAMES -> LIVE_AND_UPCOMING_AND_INIT
            EventLabel.MY_TEAM -> EventsLabelStatus.VOD.toString()
            EventLabel.MORE_VIDEOS -> EventsLabelStatus.VOD.toString()
            else -> {
                // For an unmapped label, the label's own toString text is returned in place of a
                // status string.
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                label.toString()
            }
        }
    }

    fun fromEventLabelToType(label: EventLabel): String {
        return when (label) {
            EventLabel.UPCOMING -> EventsLabelType.MY.toString()
            EventLabel.DISCOVER_LIVE_GAMES -> EventsLabelType.OTHER.toString()
            EventLabel.MY_TEAM -> EventsLabelType.MY.toString()
            EventLabel.MORE_VIDEOS -> EventsLabelType.OTHER.toString()
            else -> {
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                label.toString()
            }
        }
    }

    /**
     * Joined with a comma and no spaces, giving "live,upcoming".
     */
    private val LIVE_AND_UPCOMING = EventsLabelStatus.LIVE.toString() + "," + EventsLabelStatus.UPCOMING.toString()
    /**
     * Gives "live,upcoming,initializing", which UPCOMING and DISCOVER_LIVE_GAMES send out, so the
     * parser can map it back to both of them.
     */
    private val LIVE_AND_UPCOMING_AND_INIT =
        EventsLabelStatus.LIVE.toString() + "," + EventsLabelStatus.UPCOMING.toString() + "," + EventsLabelStatus.INITIALIZING.toString()

    fun fromStatusToEventLabel(eventLabelStatus: String): List<EventLabel> {
        SystemUtils.checkNotNull(eventLabelStatus, "Can't parse;  eventLabelStatus == null")

        // Matching is exact and case-sensitive, so "upcoming,live" or text with added spaces
        // reaches else and throws.
        return when (eventLabelStatus) {
            LIVE_AND_UPCOMING -> listOf(EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES)
            LIVE_AND_UPCOMING_AND_INIT -> listOf(EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES)
            EventsLabelStatus.VOD.toString() -> listOf(EventLabel.MY_TEAM, EventLabel.MORE_VIDEOS)
            else -> throw IllegalStateException("Can't parse;  eventLabelStatus = $eventLabelStatus")
        }
    }

    /**
     * Several statuses collapse into one label, so this is not the inverse of the outbound
     * mapping: LIVE gives UPCOMING, never DISCOVER_LIVE_GAMES.
     */
    fun fromStatusToEventLabel(label: EventsLabelStatus): EventLabel {
        return when (label) {
            EventsLabelStatus.UPCOMING, EventsLabelStatus.LIVE, EventsLabelStatus.INITIALIZING -> EventLabel.UPCOMING
            EventsLabelStatus.VOD -> EventLabel.MY_TEAM
            EventsLabelStatus.MOVING_TO_VOD -> {
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                EventLabel.UNDEFINED
            }
            else -> {
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                EventLabel.UNDEFINED
            }
        }
    }
}
