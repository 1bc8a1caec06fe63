package com.syvonex.player.ui.clips

import com.syvonex.player.event.ClipUpdatedEvent
import org.greenrobot.eventbus.EventBus

/**
 * Tells the clip screens about clip cuts the server reports on.
 */
object ClipCreationTracker {

    /**
     * The server could not cut clipId: the clip screens reload it, so a clip shown as being
     * created shows its failed state.
     */
    @JvmStatic
    fun onClipFailed(clipId: String) {
        EventBus.getDefault().post(ClipUpdatedEvent(clipId))
    }
}
