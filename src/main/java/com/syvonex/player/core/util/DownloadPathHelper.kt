/*
 * Maps integer download types to stream types and picks a stored path for an event in a given
 * stream type. getLocalPath reads downloaded local paths, while getLocalPathWithFallback reads
 * remote fields, taking the first non-null of two where a pair exists.
 */
package com.syvonex.player.core.util

import android.util.Log
import com.syvonex.player.core.model.EventModel
import com.syvonex.player.sdk.StreamType

object DownloadPathHelper {

    private val TAG = DownloadPathHelper::class.java.simpleName

    /**
     * -1, 0 and any unlisted code, say 7, all yield HD; only 1 and 2 select panoramic and
     * highlight.
     */
    fun playModeFromType(type: Int): StreamType {
        val playMode: StreamType
        when (type) {
            -1, 0 -> playMode = StreamType.HD
            1 -> playMode = StreamType.PANORAMIC
            2 -> playMode = StreamType.HIGHLIGHT
            else -> playMode = StreamType.HD
        }
        return playMode
    }

    /**
     * Same mapping as playModeFromType, returned as the enum's string form.
     */
    fun getPlayModeNameFromType(type: Int): String {
        val playMode: String
        when (type) {
            -1, 0 -> playMode = StreamType.HD.toString()
            1 -> playMode = StreamType.PANORAMIC.toString()
            2 -> playMode = StreamType.HIGHLIGHT.toString()
            else -> playMode = StreamType.HD.toString()
        }
        return playMode
    }

    fun getLocalPath(eventModel: EventModel, playMode: StreamType): String? {
        when (playMode) {
            StreamType.HD -> return eventModel.hdLocalPath
            StreamType.PANORAMIC -> return eventModel.panoLocalPath
            StreamType.HIGHLIGHT -> return eventModel.highlightLocalPath
            else -> {
                Log.e(TAG, "Cant get localPath for DownloadType; Undefined download type = $playMode")
                return null
            }
        }
    }


    fun getLocalPathWithFallback(eventModel: EventModel, playMode: StreamType): String? {
        var path: String? = null
        when (playMode) {
            // The elvis operator falls back to the second field only when the first is null, not
            // when it is empty.
            StreamType.HD -> path = eventModel.eventDescription ?: eventModel.hdUrl
            StreamType.PANORAMIC -> path = eventModel.panoUrl ?: eventModel.eventSource
            StreamType.HIGHLIGHT -> path = eventModel.highlightUrl
            else -> Log.e(TAG, "Cant get localPath for DownloadType; Undefined download type = $playMode")
        }
        return path
    }
}
