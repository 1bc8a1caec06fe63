/*
 * Analytics event for the clip-from-tag button, reporting the tag and its offsets through
 * TagTimedEventBase with no extra properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class ClipFromTagButtonClicked(
    event: Event,
    tag: Tag,
    startOffset: Long,
    endOffset: Long
) : TagTimedEventBase(event, tag, startOffset, endOffset) {
    override val eventName: String get() = "ClipFromTagButton_Clicked_UI"
}
