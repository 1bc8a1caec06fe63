/*
 * Holds a highlight's settings in private constructor fields. The companion constants give the
 * "cloud" source value and the "highlight" clip type value.
 */
package com.syvonex.player.core.api.model.events

class HighlightData(
    private val name: String,
    private val useMusic: Boolean,
    private val useTheme: Boolean,
    private val targetId: String,
    private val clipSource: String,
    private val clipType: String
) {

    companion object {
        const val SOURCE_CLOUD = "cloud"
        const val TYPE_CLIP = "highlight"
    }
}
