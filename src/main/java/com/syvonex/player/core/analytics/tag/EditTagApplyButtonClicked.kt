/*
 * Analytics event sent when tag edits are applied, adding to TagTimedEventBase's tag and offset
 * properties three flags for whether the time, start offset and end offset changed.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class EditTagApplyButtonClicked(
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

    override val eventName: String get() = "EditTagApplyButton_Clicked_UI"
}
