/*
 * Reports that a new team was created. It adds the image source to the shared team name, id and
 * side properties.
 */
package com.syvonex.player.core.analytics.team

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.ImageSource
import com.syvonex.player.core.analytics.PlayerTypes.TeamSide

class TeamCreatedEvent(
    teamName: String?,
    teamId: String?,
    teamType: TeamSide?,
    private val imageSource: ImageSource? = null
) : TeamEvent(
    teamName,
    teamId,
    teamType
) {
    override val eventName: String
        get() = "NewTeam_Created_SE"

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        super.addProperties(builder.apply {
            // Without an image source, the key is only passed to requireKey and no value is put.
            // This key is handled before TeamEvent's properties are added.
            if (imageSource == null) {
                requireKey("ImageSource")
            } else {
                putEnum("ImageSource", imageSource)
            }
        })
}
