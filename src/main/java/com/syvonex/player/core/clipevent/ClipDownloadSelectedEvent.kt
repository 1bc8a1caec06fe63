/*
 * Analytics event for choosing to download a clip, with the base clip properties only.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDownloadSelectedEvent(clip: PersonalClip) : PersonalClipEvent(clip) {

    override val eventName: String
        get() = "ClipDownload_Selected_UI"
}
