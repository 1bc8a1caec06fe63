/*
 * Names the two team slots, home and guest, that results target.
 */
package com.syvonex.player.core.presentation.teameditor

enum class TeamLabel(private val label: String) {
    HOME_TEAM_LABEL("home_team_label"), GUEST_TEAM_LABEL("guest_team_label")
}
