/*
 * Records a confirmed highlight creation from tags, with whether the name was changed and whether
 * music was added.
 */
package com.syvonex.player.core.analytics.highlight

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.recording.RecordingEvent
import com.syvonex.player.core.presentation.model.Event

class HighlightFromTagsCreateConfirmedEvent(
    event: Event,
    private val nameChanged: Boolean,
    private val withMusic: Boolean
) : RecordingEvent(event, null) {

    override val eventName: String
        get() = "HighlightFromTags_Create_Confirmed_UI"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        super.addProperties(builder.apply {
            putBoolean("NameChanged", nameChanged)
            putBoolean("WithMusic", withMusic)
        })
}
