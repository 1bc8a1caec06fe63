package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.SerializedName

/**
 * The created team under "data"; null if the key is missing.
 */
class CreateTeamEntity {
    @SerializedName("data")
    var data: TeamEntity? = null
}
