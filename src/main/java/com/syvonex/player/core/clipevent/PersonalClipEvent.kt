/*
 * Base for events about a user's clip that writes ClipType, ContentId and ClipName. It builds
 * these values from a PersonalClip or takes them directly, and subclasses extend addProperties and
 * call this one.
 */
package com.syvonex.player.core.clipevent

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelHelper
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.presentation.model.PersonalClip

abstract class PersonalClipEvent(
    private val clipType: PlayerTypes.ClipKind?,
    private val contentId : String?,
    private val clipName: String) : MixpanelEvent() {

    /**
     * The clip's eventLabel is mapped by MixpanelHelper.toClipType into a nullable ClipKind, and
     * clipId becomes ContentId.
     */
    constructor(clip: PersonalClip): this(MixpanelHelper.toClipType(clip.eventLabel), clip.clipId, clip.name)

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        // When the mapping gave no ClipKind, a null label is passed to putString.
        builder.putString("ClipType", clipType?.label)
        builder.putString("ContentId", contentId)
        builder.putString("ClipName", clipName)
        return builder
    }
}
