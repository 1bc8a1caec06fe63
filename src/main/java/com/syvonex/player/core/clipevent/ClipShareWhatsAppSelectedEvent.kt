/*
 * Analytics event for selecting WhatsApp sharing of a clip, reported with the screen and clip
 * properties.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipShareWhatsAppSelectedEvent(clip: PersonalClip, screen: PlayerTypes.ClipScreen): ScreenClipEvent(clip, screen) {

    override val eventName: String
        get() = "ClipShareWhatsApp_Selected_UI"
}
