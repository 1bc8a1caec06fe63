package com.syvonex.player.core.api.model.scoreboard

import com.google.gson.annotations.SerializedName

/**
 * An event's scoreboard links; both stay null when absent.
 */
class ScoreboardEntity {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("url")
        var url: String? = null

        @SerializedName("controllerUrl")
        var controllerUrl: String? = null
    }
}
