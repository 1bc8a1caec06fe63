/*
 * Analytics event for selecting an item in the clip list that reports whether the clip is
 * downloaded.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.presentation.model.PersonalClip

class MyClipsItemSelectedEvent(private val downloaded: Boolean, clip: PersonalClip): PersonalClipEvent(clip) {

    override val eventName: String
        get() = "MyClipsItem_Selected_UI"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        // Unlike the screen-based events, clip properties go in before IsDownloaded, and the
        // builder passed in is returned instead of super's result.
        super.addProperties(builder)
        builder.putBoolean("IsDownloaded", downloaded)
        return builder
    }
}
