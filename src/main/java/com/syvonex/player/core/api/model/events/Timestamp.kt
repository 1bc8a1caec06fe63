/*
 * Gson model for one timestamp record: ts is a Double, pts is an Int, and video type, stream name
 * and event id are strings. Each field stays null if its key is missing from the JSON.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Timestamp {
    @SerializedName("ts")
    @Expose
    var ts: Double? = null

    @SerializedName("videoType")
    @Expose
    var videoType: String? = null

    @SerializedName("pts")
    @Expose
    var pts: Int? = null

    @SerializedName("streamName")
    @Expose
    var streamName: String? = null

    @SerializedName("eventId")
    @Expose
    var eventId: String? = null
}
