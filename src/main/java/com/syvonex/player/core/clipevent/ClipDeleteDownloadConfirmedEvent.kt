/*
 * Analytics event for a confirmed removal of a clip's download, sending only PersonalClipEvent's
 * clip properties.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDeleteDownloadConfirmedEvent(clip: PersonalClip) : PersonalClipEvent(clip) {

    override val eventName: String
        get() = "ClipDeleteDownload_Confirmed_UI"
}
