/*
 * Records the back action on the highlight-from-tags screen. It reuses the recording properties of
 * the given event and passes no stream type.
 */
package com.syvonex.player.core.analytics.highlight

import com.syvonex.player.core.analytics.recording.RecordingEvent
import com.syvonex.player.core.presentation.model.Event

class HighlightFromTagsBackClickedEvent(event: Event) : RecordingEvent(event, null) {

    override val eventName: String
        get() = "HighlightFromTags_Back_Clicked_UI"
}
