package com.syvonex.player.core.api.model.ad

import com.google.gson.a.c

class GetAdEntity {

    @c(a = "data")
    var data: List<Data>? = null

    class Data {
        @c(a = "id")
        var id: String? = null

        @c(a = "type")
        var type: String? = null

        @c(a = "attributes")
        var attributes: AttributesEntity? = null
    }

    class AttributesEntity {
        @c(a = "url")
        var url: String? = null

        /**
         * Defaults to 0, so an unset offset cannot be told apart from a real zero.
         */
        @c(a = "timeOffset")
        var timeOffset: Long = 0

        /**
         * Leaves url null and timeOffset at 0.
         */
        constructor() {}

        constructor(url: String, timeOffset: Long) {
            this.url = url
            this.timeOffset = timeOffset
        }
    }

}
