/*
 * Analytics event for the moment a clip's default sharing dialog is presented, reporting the
 * screen and clip properties through ScreenClipEvent.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDefaultSharingDialogPresentedEvent(clip: PersonalClip, screen: PlayerTypes.ClipScreen): ScreenClipEvent(clip, screen) {

    override val eventName: String
        get() = "ClipDefaultSharingDialog_Presented_SE"
}
