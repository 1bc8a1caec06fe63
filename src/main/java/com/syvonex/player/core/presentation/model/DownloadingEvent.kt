/*
 * Tracks download progress as a byte count against a total, plus a list of Event objects matched
 * by equality.
 */
package com.syvonex.player.core.presentation.model

class DownloadingEvent {

    var downloaded: Long = 0
    var total: Long = 0
    private val events = ArrayList<Event>()

    fun isFullyDownloaded(): Boolean {
        // Requiring total above zero keeps a fresh 0/0 instance from counting as complete.
        return total > 0 && total == downloaded
    }

    fun isValid(): Boolean {
        return total != 0L && downloaded >= 0
    }

    /**
     * Removing before adding replaces an equal entry and moves it to the end of the list.
     */
    fun addOrReplaceEvent(event: Event) {
        if (events.contains(event)) {
            events.remove(event)
        }

        events.add(event)
    }

    /**
     * True when no event has a non-zero downloadId, including when the list is empty.
     */
    fun allDownloaded(): Boolean {
        for (event in events) {
            if (event.downloadId != 0L) {
                return false
            }
        }

        return true
    }

    fun removeEvent(event: Event) {
        events.remove(event)
    }

    override fun toString(): String {
        return "DownloadingEvent{" +
                "events=" + events.size +
                ", downloaded=" + downloaded +
                ", total=" + total +
                '}'
    }
}
