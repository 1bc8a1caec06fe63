/*
 * Reports that highlight generation failed and tags the event with the kind of clip that was being
 * generated.
 */
package com.syvonex.player.core.analytics.highlight

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.ClipKind

class HighlightGenerationFailureEvent(private val highlightType: ClipKind) : MixpanelEvent() {

    override val eventName: String
        get() = "HighlightGeneration_Failure_SE"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            // The ClipKind label is the only property sent, so failures can be split by highlight
            // type.
            putString("HighlightType", highlightType.label)
        }
}
