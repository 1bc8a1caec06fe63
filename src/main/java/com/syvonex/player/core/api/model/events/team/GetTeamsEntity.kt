package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.SerializedName

/**
 * One page of teams under "data"; data stays null when the key is absent.
 */
class GetTeamsEntity {
    @SerializedName("data")
    var data: List<TeamEntity>? = null
}
