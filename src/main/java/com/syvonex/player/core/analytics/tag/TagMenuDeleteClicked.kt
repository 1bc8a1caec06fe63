/*
 * Analytics event for choosing Delete in a tag's menu, sending only TagEventBase's tag and event
 * properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class TagMenuDeleteClicked(event: Event, tag: Tag) : TagEventBase(event, tag) {
    override val eventName: String get() = "TagMenuDelete_Clicked_UI"
}
