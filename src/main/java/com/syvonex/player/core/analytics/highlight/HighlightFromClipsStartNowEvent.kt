/*
 * Records a tap on start-now on the highlight-from-clips screen, with no properties of its own.
 */
package com.syvonex.player.core.analytics.highlight

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder

class HighlightFromClipsStartNowEvent : MixpanelEvent() {

    override val eventName: String
        get() = "HighlightFromClips_StartNow_Clicked_UI"

    /**
     * Returns the builder untouched, so only the event name marks the tap.
     */
    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder
}
