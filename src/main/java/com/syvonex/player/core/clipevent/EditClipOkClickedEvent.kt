/*
 * Analytics event for pressing OK on the edit-clip screen that adds the chosen name and a changed
 * flag ahead of the shared edit properties.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder

class EditClipOkClickedEvent(
    private val clipName: String,
    private val nameChanged: Boolean,
    clipLength: Int,
    clipType: String,
    contentId: String) : EditClipEvent(clipLength, clipType, contentId) {

    override val eventName: String
        get() = "EditClipOK_Clicked_UI"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        builder.putString("ClipName", clipName)
        // The nameChanged flag is supplied by the caller, because nothing here compares the name
        // with an earlier one.
        builder.putBoolean("NameChanged", nameChanged)
        return super.addProperties(builder)
    }
}
