package com.syvonex.player.core.api.model.application

import com.google.gson.annotations.SerializedName

/**
 * Response body for one application. Every field is nullable, so a key missing from the JSON
 * leaves its field null.
 */
class AppInfoEntity {

    @SerializedName("data")
    var data: Data? = null

    class Data {

        @SerializedName("attributes")
        var attributes: Attributes? = null

        class Attributes {

            @SerializedName("logo")
            var logo: String? = null

            @SerializedName("nearestClubsDistance")
            var nearestClubsDistance: Int? = null
        }
    }
}
