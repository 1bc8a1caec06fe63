/*
 * Gson model for an ad response: a "data" list of id and type entries whose attributes carry a url
 * and a timeOffset.
 */
package com.syvonex.player.core.api.model.ad

import com.google.gson.annotations.SerializedName

class GetAdEntity {

    @SerializedName(value = "data")
    var data: List<Data>? = null

    class Data {
        @SerializedName(value = "id")
        var id: String? = null

        @SerializedName(value = "type")
        var type: String? = null

        @SerializedName(value = "attributes")
        var attributes: AttributesEntity? = null
    }

    class AttributesEntity {
        @SerializedName(value = "url")
        var url: String? = null

        /**
         * Stays 0 when the JSON has no timeOffset, because it is a non-null Long with a default.
         */
        @SerializedName(value = "timeOffset")
        var timeOffset: Long = 0

        constructor() {}

        /**
         * Builds attributes in code; the no-arg constructor above is the one Gson can use when it
         * parses JSON.
         */
        constructor(url: String, timeOffset: Long) {
            this.url = url
            this.timeOffset = timeOffset
        }
    }

}
