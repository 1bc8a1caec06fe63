/*
 * Base for analytics events about a Tag with start and end offsets taken as milliseconds, where
 * subclasses name the event and may put their own properties into the same builder this fills with
 * tag, event and offset values.
 */
package com.syvonex.player.core.analytics.tag

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import java.util.concurrent.TimeUnit

abstract class TagTimedEventBase protected constructor(
    private val event: Event,
    private val tag: Tag,
    private val startOffset: Long,
    private val endOffset: Long
) : MixpanelEvent() {
    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            putString("TagType", tag.type.key)
            putString("VideoType", EventCache.getStreamType(event))
            putEnum("SportType", tag.sportType)
            putEnum("EventType", event.eventType)
            putEnum("Permission", event.permission)
            putNumber("TagTime", TimeUnit.MILLISECONDS.toSeconds(tag.time.toLong()))
            // TagDuration adds both offsets before truncating to seconds, so a startOffset of 4000
            // and an endOffset of 6500 give 10500 ms, reported as 10.
            putNumber("TagDuration", TimeUnit.MILLISECONDS.toSeconds(endOffset + startOffset))
            // Each offset is truncated on its own, so 4000 and 6500 are reported as 4 and 6, which
            // need not add up to TagDuration.
            putNumber("TagStartTimeOffset", TimeUnit.MILLISECONDS.toSeconds(startOffset))
            putNumber("TagEndTimeOffset", TimeUnit.MILLISECONDS.toSeconds(endOffset))
            putString("Timestamp", tag.serverTimestamp)
            putBoolean("IsSynced", tag.isSynced)
            putString("EventName", event.name)
            // The flag passed with MainBackendId is true for a downloaded label, a demo event or a
            // clip event, the same check the other two bases make.
            putString("MainBackendId", event.mainBackEndId,
                    EventCache.isDownloadedLabel(event.eventLabel) || EventCache.isDemoEvent(event) || EventCache.isClipEvent(event))
        }
}
