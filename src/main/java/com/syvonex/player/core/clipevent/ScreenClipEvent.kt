/*
 * Base for clip events tied to a screen that adds the screen label to the clip properties from
 * PersonalClipEvent.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

abstract class ScreenClipEvent(clip: PersonalClip, private val screen: PlayerTypes.ClipScreen): PersonalClipEvent(clip) {

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        // Screen is put first, and the base then adds ClipType, ContentId and ClipName to the same
        // builder.
        builder.putString("Screen", screen.label)
        return super.addProperties(builder)
    }
}
