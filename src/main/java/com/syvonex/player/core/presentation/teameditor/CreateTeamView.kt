/*
 * Receives each created team, or a logo reset for a failed slot, keyed by team label.
 */
package com.syvonex.player.core.presentation.teameditor

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.team.Team

interface CreateTeamView : BaseView {
    fun showCreatedTeam(team: Team, label: TeamLabel)
    fun resetLogo(label: TeamLabel)
}
