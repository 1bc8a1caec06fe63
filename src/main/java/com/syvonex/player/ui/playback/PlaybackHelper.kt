/*
 * Sends playback requests to the application's current activity, but acts only when that activity
 * is an EventActivity. It also decides whether an event label may play in a given stream type.
 */
package com.syvonex.player.ui.playback

import android.app.Activity
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.EventActivity

object PlaybackHelper {
    /**
     * Does nothing when there is no current activity or when it is of another type.
     */
    fun openClip(clipId: String) {
        val application = SyvonexApplication.getInstance2()
        val activity: Activity? = application.currentActivity
        if (activity != null) {
            if (activity is EventActivity) {
                activity.playClip(clipId)
            }
        }
    }

    fun isAllowedForPlayMode(playMode: StreamType, eventLabel: EventLabel): Boolean {
        // Only HD is restricted. For example, HD with an upcoming label that is not a demo gives
        // false, HD with a demo label gives true, and any other stream type gives true.
        if (playMode == StreamType.HD && (EventCache.isUpcomingLabel(eventLabel) || EventCache.isTeamVideoLabel(
                eventLabel
            ) || EventCache.isFavoriteLabel(eventLabel)) && !EventCache.isDemoLabel(eventLabel)
        ) {
            return false
        }
        return true
    }

    /**
     * Returns what EventActivity.playPersonalClip returns, or false when no EventActivity is
     * current.
     */
    fun isPersonalClipPlaying(personalClip: PersonalClip): Boolean {
        val application = SyvonexApplication.getInstance2()
        val activity: Activity? = application.currentActivity
        if (activity != null) {
            if (activity is EventActivity) {
                return activity.playPersonalClip(personalClip)
            }
        }
        return false
    }
}
