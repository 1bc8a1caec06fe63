/*
 * Analytics event for a canceled Facebook share of a clip, reported with the screen and clip
 * properties.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipShareFacebookCanceledEvent(clip: PersonalClip, screen: PlayerTypes.ClipScreen): ScreenClipEvent(clip, screen) {

    override val eventName: String
        get() = "ClipShareFacebook_Canceled_SE"
}
