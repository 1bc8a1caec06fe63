/*
 * Callbacks the teams presenter uses to deliver loaded teams or report a failed load.
 */
package com.syvonex.player.core.presentation.teameditor

import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.team.Team

interface TeamsView : BaseView {
    fun showTeams(teams: List<Team>)
    fun showError()
}
