/*
 * Gson wrapper for a single-event response, with the event under "data"; it stays null if that key
 * is absent.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetEventEntity {
    @SerializedName("data")
    @Expose
    var data: EventEntity? = null
}
