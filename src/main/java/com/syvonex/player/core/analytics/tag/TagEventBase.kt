/*
 * Base for analytics events about an existing Tag with no offsets, where subclasses only name the
 * event and this class fills the builder from the tag and its event.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import java.util.concurrent.TimeUnit

abstract class TagEventBase protected constructor(
    private val event: Event,
    private val tag: Tag
) : MixpanelEvent() {
    override fun addProperties(builder: MixpanelPropertyBuilder) =
        builder.apply {
            putString("TagType", tag.type.key)
            putString("VideoType", EventCache.getStreamType(event))
            // StreamType and SportType come from the tag, while event type, permission, name and
            // backend id come from the event.
            putString("StreamType", tag.streamType, true)
            putEnum("SportType", tag.sportType)
            putEnum("EventType", event.eventType)
            putEnum("Permission", event.permission)
            putString("EventName", event.name)
            // tag.time is converted from milliseconds to whole seconds by truncation, so 125400 is
            // reported as 125.
            putNumber("TagTime", TimeUnit.MILLISECONDS.toSeconds(tag.time.toLong()))
            putBoolean("IsSynced", tag.isSynced)
            putString("Timestamp", tag.serverTimestamp)
            putString("MainBackendId", event.mainBackEndId,
                    EventCache.isDownloadedLabel(event.eventLabel) || EventCache.isDemoEvent(event) || EventCache.isClipEvent(event))
        }
}
