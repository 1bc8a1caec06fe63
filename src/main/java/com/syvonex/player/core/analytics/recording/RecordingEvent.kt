/*
 * Base for recording-related analytics events. It describes the given Event by sport, event type,
 * permission, name and backend id, plus an optional stream type. Subclasses supply the event name
 * and may add their own properties before these.
 */
package com.syvonex.player.core.analytics.recording

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.StreamType
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.database.repository.EventCache.getStreamType
import com.syvonex.player.core.database.repository.EventCache.isClipEvent
import com.syvonex.player.core.database.repository.EventCache.isDemoEvent
import com.syvonex.player.core.database.repository.EventCache.isDownloadedLabel

abstract class RecordingEvent constructor(
    private val event: Event,
    private var streamType: StreamType?
) : MixpanelEvent() {

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            // A null stream type is put with nullable = true; the highlight-from-tags events
            // always pass null here.
            putString("StreamType", streamType?.label, nullable = true)
            putEnum("SportType", event.sportType)
            // VideoType comes from the getStreamType lookup on the event itself. It is separate
            // from the StreamType argument above.
            putString("VideoType", getStreamType(event))

            putEnum("EventType", event.eventType)
            putEnum("Permission", event.permission)

            putString("EventName", event.name)

            // MainBackendId is allowed to be null only if isDownloadedLabel, isDemoEvent or
            // isClipEvent returns true; otherwise it is put with nullable = false.
            val nullable = isDownloadedLabel(event.eventLabel)
                    || isDemoEvent(event)
                    || isClipEvent(event)
            putString("MainBackendId", event.mainBackEndId, nullable = nullable)
        }
}
