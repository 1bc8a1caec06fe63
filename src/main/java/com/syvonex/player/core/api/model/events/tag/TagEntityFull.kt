package com.syvonex.player.core.api.model.events.tag

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Envelope for one tag under "data". data stays null when the key is absent.
 */
class TagEntityFull {
    @SerializedName("data")
    @Expose
    var data: TagEntity? = null
}
