package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.SerializedName

class TeamEntity {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("attributes")
    var attributes: AttributesEntity? = null

    class AttributesEntity {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("tenant")
        var tenant: String? = null

        @SerializedName("images")
        var images: ImagesEntity? = null
    }

    class ImagesEntity {
        @SerializedName("logo")
        var logo: LogoEntity? = null
    }

    /**
     * The same logo in four sizes; any size missing from the payload stays null.
     */
    class LogoEntity {
        @SerializedName("small")
        var small: ImgResEntity? = null

        @SerializedName("medium")
        var medium: ImgResEntity? = null

        @SerializedName("big")
        var big: ImgResEntity? = null

        @SerializedName("large")
        var large: ImgResEntity? = null
    }

    /**
     * Width and height are nullable, so an image without a size keeps null instead of 0.
     */
    class ImgResEntity {
        @SerializedName("width")
        var width: Int? = null

        @SerializedName("height")
        var height: Int? = null

        @SerializedName("url")
        var url: String? = null
    }
}
