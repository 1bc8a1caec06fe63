/*
 * Analytics event for choosing to delete a clip's download, sending only the base clip properties.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDeleteDownloadSelectedEvent(clip: PersonalClip) : PersonalClipEvent(clip) {

    override val eventName: String
        get() = "ClipDeleteDownload_Selected_UI"
}
