/*
 * Analytics event for the add-tag button, sent with the stream properties from StreamEventBase and
 * no extra properties of its own.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.PlayerTypes.StreamType
import com.syvonex.player.core.presentation.model.Event

class AddTagButtonClicked(
    event: Event,
    streamType: StreamType?,
    tagTime: Long
) : StreamEventBase(event, streamType, tagTime) {
    override val eventName: String get() = "AddTagButton_Clicked_UI"
}
