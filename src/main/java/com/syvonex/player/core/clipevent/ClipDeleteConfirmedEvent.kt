/*
 * Analytics event for a confirmed clip delete that adds the screen label itself instead of
 * extending ScreenClipEvent, producing the same property set.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDeleteConfirmedEvent(clip: PersonalClip, private val screen: PlayerTypes.ClipScreen)
    : PersonalClipEvent(clip) {

    override val eventName: String
        get() = "ClipDelete_Confirmed_UI"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        // Screen is put first, and the base call then adds ClipType, ContentId and ClipName to the
        // same builder.
        builder.putString("Screen", screen.label)
        return super.addProperties(builder)
    }
}
