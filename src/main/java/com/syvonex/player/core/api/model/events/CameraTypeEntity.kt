/*
 * Gson model that lists, for each sport type, the cameras available, each camera as a name and
 * value pair.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

class CameraTypeEntity {

    @SerializedName(value = "data")
    var data: List<CameraEntity>? = null


    class Camera {
        @SerializedName(value = "name")
        var name: String? = null

        @SerializedName(value = "value")
        var value: String? = null
    }

    class CameraEntity {
        /**
         * The JSON key "type" is mapped to sportType here.
         */
        @SerializedName(value = "type")
        var sportType: String? = null

        @SerializedName(value = "cameras")
        var cameras: List<Camera>? = null
    }
}
