/*
 * Analytics event for the tag play button, with TagTimedEventBase's tag and offset properties and
 * no extra properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class TagPlayClicked(
    event: Event,
    tag: Tag,
    startOffset: Long,
    endOffset: Long
) : TagTimedEventBase(event, tag, startOffset, endOffset) {
    override val eventName: String get() = "TagPlay_Clicked_UI"
}
