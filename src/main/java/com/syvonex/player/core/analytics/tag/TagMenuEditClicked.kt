/*
 * Analytics event for choosing Edit in a tag's menu, sending only TagEventBase's tag and event
 * properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class TagMenuEditClicked(event: Event, tag: Tag) : TagEventBase(event, tag) {
    override val eventName: String get() = "TagMenuEdit_Clicked_UI"
}
