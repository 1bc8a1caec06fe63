package com.syvonex.player.core.api.model.events.tag

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A tag's fields as sent to the server, and as listed in an event's "tags". time is a Double, so
 * it is written as a JSON number with a fraction part.
 */
class TagAttributes {
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("time")
    @Expose
    var time: Double? = null
    @SerializedName("startTime")
    @Expose
    var startTime: Int? = null
    @SerializedName("endTime")
    @Expose
    var endTime: Int? = null
    @SerializedName("permission")
    @Expose
    var permission: String? = null
    @SerializedName("streamName")
    @Expose
    var streamName: String? = null
}
