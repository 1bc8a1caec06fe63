/*
 * Sealed base for team events, so its subclasses must live in this package and module. It sends
 * the team's name, id and side.
 */
package com.syvonex.player.core.analytics.team

import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.PlayerTypes.TeamSide

sealed class TeamEvent(
    private val teamName: String?,
    private val teamId: String?,
    private val teamType: TeamSide?
) : MixpanelEvent() {

    override fun addProperties(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
        builder.apply {
            // All three values may be null, and each is passed to the builder without any check.
            putString("TeamName", teamName)
            putString("TeamId", teamId)
            putEnum("TeamType", teamType)
        }
}
