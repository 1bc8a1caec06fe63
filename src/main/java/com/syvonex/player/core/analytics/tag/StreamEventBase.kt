/*
 * Base for analytics events built from an event, an optional stream type and a raw tag time
 * instead of a Tag, where subclasses supply the event name and may put their own properties before
 * calling this.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.StreamType
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.Event

abstract class StreamEventBase protected constructor(
    private val event: Event,
    private val streamType: StreamType?,
    private val tagTime: Long
) : MixpanelEvent() {
    override fun addProperties(builder: MixpanelPropertyBuilder) =
        builder.apply {
            putString("VideoType", EventCache.getStreamType(event))
            putString("StreamType", streamType?.label, true)
            putEnum("SportType", event.sportType)
            putEnum("EventType", event.eventType)
            putEnum("Permission", event.permission)
            putString("EventName", event.name)
            // TagTime is the raw Long written as text, with no conversion to seconds as in the
            // Tag-based bases.
            putString("TagTime", tagTime.toString())
            // The flag passed with MainBackendId is true when the event has a downloaded label, is
            // a demo event or is a clip event.
            putString("MainBackendId", event.mainBackEndId,
                    EventCache.isDownloadedLabel(event.eventLabel) || EventCache.isDemoEvent(event) || EventCache.isClipEvent(event))
        }
}
