/*
 * Gson wrapper for an event list response, with the events under "data" and the pagination links
 * under "links"; either stays null if the JSON omits it.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.PaginationEntity

class GetEventsEntity {
    @SerializedName("data")
    @Expose
    var data: List<EventEntity>? = null

    @SerializedName("links")
    @Expose
    var links: PaginationEntity? = null
}
