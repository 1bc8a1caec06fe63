/*
 * Analytics event for selecting clip delete that adds the screen label directly, mirroring
 * ClipDeleteConfirmedEvent but under a different event name.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDeleteSelectedEvent(clip: PersonalClip, private val screen: PlayerTypes.ClipScreen)
    : PersonalClipEvent(clip) {

    override val eventName: String
        get() = "ClipDelete_Selected_UI"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        // Screen is put before the base call adds ClipType, ContentId and ClipName.
        builder.putString("Screen", screen.label)
        return super.addProperties(builder)
    }
}
