/*
 * Analytics event for dismissing the tag editor, with the same three change flags as the apply
 * event on top of TagTimedEventBase's tag and offset properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class EditTagDismissed(
    event: Event,
    tag: Tag,
    startOffset: Long,
    endOffset: Long,
    private val timeChanged: Boolean,
    private val startOffsetChanged: Boolean,
    private val endOffsetChanged: Boolean
) : TagTimedEventBase(event, tag, startOffset, endOffset) {
    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            putBoolean("TagTimeChanged", timeChanged)
            putBoolean("TagStartTimeOffsetChanged", startOffsetChanged)
            putBoolean("TagEndTimeOffsetChanged", endOffsetChanged)
            super.addProperties(this)
        }

    override val eventName: String get() = "EditTag_Dismissed_UI"
}
