/*
 * Records the create action on the highlight-from-clips screen. It sends how many clips were
 * chosen, the name's length and whether music was added.
 */
package com.syvonex.player.core.analytics.highlight

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder

class HighlightFromClipsCreateClickedEvent(
    private val clipsCount: Int,
    private val withMusic: Boolean,
    private val nameLength: Int
) : MixpanelEvent() {

    override val eventName: String
        get() = "HighlightFromClips_Create_Clicked_UI"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            // Both counts are sent as strings, so a zero count goes out as "0" rather than as a
            // missing value.
            putString("ClipsCount", clipsCount.toString())
            // Only this key passes nullable = false explicitly; ClipsCount uses the builder's
            // default for that argument.
            putString("NameLength", nameLength.toString(), nullable = false)

            putBoolean("WithMusic", withMusic)
        }
}
