package com.syvonex.player.core.api.model.events

import com.google.gson.a.c

class CameraTypeEntity {

    @c(a = "data")
    var data: List<CameraEntity>? = null


    class Camera {
        @c(a = "name")
        var name: String? = null

        @c(a = "value")
        var value: String? = null
    }

    class CameraEntity {
        /**
         * The property name sportType differs from the "type" string in its annotation.
         */
        @c(a = "type")
        var sportType: String? = null

        @c(a = "cameras")
        var cameras: List<Camera>? = null
    }
}
