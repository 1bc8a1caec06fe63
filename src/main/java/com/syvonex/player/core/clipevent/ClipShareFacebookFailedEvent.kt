/*
 * Analytics event for a failed Facebook share of a clip, reported with the screen and clip
 * properties.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipShareFacebookFailedEvent(clip: PersonalClip, screen: PlayerTypes.ClipScreen): ScreenClipEvent(clip, screen) {

    override val eventName: String
        get() = "ClipShareFacebook_Failed_SE"
}
