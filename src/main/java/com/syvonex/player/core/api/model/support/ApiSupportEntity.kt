/*
 * Gson fills this from a JSON body whose "data" object carries a type, an id and an attributes
 * object; every field is nullable and stays null when its key is absent.
 */
package com.syvonex.player.core.api.model.support

import com.google.gson.annotations.SerializedName

class ApiSupportEntity {

    @SerializedName("data")
    var data: Data? = null

    class Data {

        @SerializedName("type")
        var type: String? = null

        @SerializedName("id")
        var id: String? = null

        @SerializedName("attributes")
        var attributes: Attributes? = null

        class Attributes {

            /**
             * Boxed Boolean, so a missing key reads as null rather than false.
             */
            @SerializedName("isDeprecated")
            var isDeprecated: Boolean? = null

            @SerializedName("isSupported")
            var isSupported: Boolean? = null
        }
    }
}
