/*
 * Analytics event for showing an edit-tag walkthrough, reporting which walkthrough it was together
 * with TagTimedEventBase's tag and offset properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.EditTagEvent
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class EditTagWalkthroughPresented(
    event: Event,
    tag: Tag,
    startOffset: Long,
    endOffset: Long,
    private val walkthrough: EditTagEvent
) : TagTimedEventBase(event, tag, startOffset, endOffset) {
    override fun addProperties(builder: MixpanelPropertyBuilder) =
        super.addProperties(builder.apply {
            putEnum("WalkthroughName", walkthrough)
        })

    override val eventName: String get() = "EditTagWalkthrough_Presented_SE"
}
