package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.SerializedName

/**
 * A temporary upload link: url is where the logo is PUT, fileKey is what the new team refers to.
 */
class GetTeamLogoUploadLinkEntity {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("fileKey")
        var fileKey: String? = null

        @SerializedName("url")
        var url: String? = null
    }
}
