/*
 * Maps one club resource through Gson: id at the top, and name, description, logo and an optional
 * location under attributes. Every field is nullable and starts null, so a key missing from the
 * JSON leaves it null.
 */
package com.syvonex.player.core.api.model.clubs

import com.google.gson.annotations.SerializedName

class ClubEntity {
    @SerializedName(value = "id")
    var id: String? = null

    @SerializedName(value = "attributes")
    var attributes: AttributesEntity? = null

    class AttributesEntity {
        @SerializedName(value = "name")
        var name: String? = null

        @SerializedName(value = "description")
        var description: String? = null

        @SerializedName(value = "logo")
        var logo: String? = null

        /**
         * Null when the club has no location; ClubMapper then builds an empty ClubLocation.
         */
        @SerializedName(value = "location")
        var locationEntity: LocationEntity? = null

        /**
         * lat and lng are boxed, so a missing coordinate stays null rather than becoming 0.0.
         */
        class LocationEntity {
            @SerializedName(value = "id")
            var id: String? = null

            @SerializedName(value = "name")
            var name: String? = null

            @SerializedName(value = "lat")
            var lat: Double? = null

            @SerializedName(value = "lng")
            var lng: Double? = null

            @SerializedName(value = "placeId")
            var placeId: String? = null
        }
    }
}
