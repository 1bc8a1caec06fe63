/*
 * Describes a clip to cut from a stream by name, target, start and end time, stream, source and
 * type.
 */
package com.syvonex.player.core.api.model.events

import java.util.Date

class CutClipData(
    var name: String?,
    var targetId: String?,
    var startTime: Long,
    var endTime: Long,
    var streamName: String?,
    var clipSource: String?,
    var clipType: String?
) {
    /**
     * createdAt is not a constructor parameter, so it stays null until it is set separately.
     */
    var createdAt: Date? = null

    /**
     * The string constants are values for the streamName, clipSource and clipType fields.
     */
    companion object {
        const val STREAM_NAME_HD = "hd"
        const val STREAM_NAME_PANO = "pano"
        const val SOURCE_CLOUD = "cloud"
        const val TYPE_CLIP = "clip"
    }
}
