/*
 * Analytics event for a confirmed clip rename, with ClipName taken from the clip as passed in.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.presentation.model.PersonalClip

class ClipRenameConfirmedEvent(clip: PersonalClip) : PersonalClipEvent(clip) {

    override val eventName: String
        get() = "ClipRename_Confirmed_UI"
}
