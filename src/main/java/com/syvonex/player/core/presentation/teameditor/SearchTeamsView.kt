/*
 * Receives the team list from the newest search request that answered.
 */
package com.syvonex.player.core.presentation.teameditor

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.team.Team

interface SearchTeamsView : BaseView {
    fun showTeams(teams: List<Team>)
}
