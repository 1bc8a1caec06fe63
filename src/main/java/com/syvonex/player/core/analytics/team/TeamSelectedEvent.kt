/*
 * Records that a team was picked from a list, with only the shared team properties.
 */
package com.syvonex.player.core.analytics.team

import com.syvonex.player.core.analytics.PlayerTypes.TeamSide

class TeamSelectedEvent(
    teamName: String?,
    teamId: String?,
    teamType: TeamSide?
) : TeamEvent(
    teamName,
    teamId,
    teamType
) {
    override val eventName: String
        get() = "TeamFromList_Selected_UI"
}
