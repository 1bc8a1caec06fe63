/*
 * Records that the highlight-from-clips screen was dismissed, with no properties of its own.
 */
package com.syvonex.player.core.analytics.highlight

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder

class HighlightFromClipsDismissedEvent : MixpanelEvent() {

    override val eventName: String
        get() = "HighlightFromClips_Screen_Dismissed_UI"

    /**
     * Returns the builder untouched, so only the event name marks the dismissal.
     */
    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder
}
