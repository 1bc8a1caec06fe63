/*
 * Analytics event for hiding an edit-tag walkthrough, naming the walkthrough and whether a tap hid
 * it, alongside TagTimedEventBase's tag and offset properties.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.EditTagEvent
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class EditTagWalkthroughHidden(
    event: Event,
    tag: Tag,
    startOffset: Long,
    endOffset: Long,
    private val walkthrough: EditTagEvent,
    private val hiddenByTap: Boolean
) : TagTimedEventBase(event, tag, startOffset, endOffset) {
    override fun addProperties(builder: MixpanelPropertyBuilder) =
        super.addProperties(builder.apply {
            putEnum("WalkthroughName", walkthrough)
            putBoolean("IsHiddenByTap", hiddenByTap)
        })

    override val eventName: String get() = "EditTagWalkthrough_Hidden_UI"
}
