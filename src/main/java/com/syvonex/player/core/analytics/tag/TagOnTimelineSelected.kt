/*
 * Analytics event for selecting a tag in the timeline, sending only TagEventBase's tag and event
 * properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class TagOnTimelineSelected(event: Event, tag: Tag) : TagEventBase(event, tag) {
    override val eventName: String get() = "TagOnTimeline_Selected_UI"
}
