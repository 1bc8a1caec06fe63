/*
 * Analytics event for presenting the edit-clip screen, with only EditClipEvent's type, content id
 * and length.
 */
package com.syvonex.player.core.clipevent

class EditClipScreenPresentedEvent(
    clipLength: Int,
    clipType: String,
    contentId: String) : EditClipEvent(clipLength, clipType, contentId) {

    override val eventName: String
        get() = "EditClipScreen_Presented_SE"
}
