/*
 * Analytics event for picking an add-tag list item, sending StreamEventBase's stream properties
 * plus the picked tag type.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.StreamType
import com.syvonex.player.core.presentation.model.Event

class AddTagItemSelected(
    event: Event,
    streamType: StreamType?,
    tagTime: Long,
    private val tagType: String
) : StreamEventBase(event, streamType, tagTime) {
    override fun addProperties(builder: MixpanelPropertyBuilder) =
        super.addProperties(builder.apply {
            putString("TagType", tagType)
        })

    override val eventName: String get() = "AddTagItem_Selected_UI"
}
