/*
 * Analytics event for closing the add-tag list, carrying only StreamEventBase's stream properties
 * and its own event name.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.PlayerTypes.StreamType
import com.syvonex.player.core.presentation.model.Event

class AddTagListClosed(
    event: Event,
    streamType: StreamType?,
    tagTime: Long
) : StreamEventBase(event, streamType, tagTime) {
    override val eventName: String get() = "AddTagList_Closed_UI"
}
