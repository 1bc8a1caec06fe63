/*
 * Base for clip-editing analytics events that take raw length, type and content id instead of a
 * PersonalClip, so ClipType is sent unmapped.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder

abstract class EditClipEvent(
    private val clipLength: Int,
    private val clipType: String,
    private val contentId: String) : MixpanelEvent() {

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        builder.putString("ClipType", clipType)
        builder.putString("ContentId", contentId)
        // The length is sent as text, so 30 becomes "30", in whatever unit the caller passes.
        builder.putString("ClipLength", clipLength.toString())
        return builder
    }
}
