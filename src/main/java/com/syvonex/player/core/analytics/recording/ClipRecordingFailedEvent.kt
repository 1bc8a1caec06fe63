/*
 * Reports a failed clip recording, with the recording properties of the given event and stream
 * type.
 */
package com.syvonex.player.core.analytics.recording

import com.syvonex.player.core.analytics.PlayerTypes.StreamType
import com.syvonex.player.core.presentation.model.Event

class ClipRecordingFailedEvent(
    event: Event,
    streamType: StreamType?
) : RecordingEvent(event, streamType) {
    override val eventName: String
        get() = "ClipRecording_Failed_SE"
}
