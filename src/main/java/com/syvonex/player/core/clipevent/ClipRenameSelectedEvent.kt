/*
 * Analytics event for choosing to rename a clip, with the base clip properties only.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.presentation.model.PersonalClip

class ClipRenameSelectedEvent(clip: PersonalClip) : PersonalClipEvent(clip) {

    override val eventName: String
        get() = "ClipRename_Selected_UI"
}
