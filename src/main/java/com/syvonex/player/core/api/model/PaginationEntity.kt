/*
 * Gson model for a pagination block: an outer "pagination" object holding next and prev strings,
 * each left null when the JSON omits it.
 */
package com.syvonex.player.core.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaginationEntity {
    @Expose
    @SerializedName(value = "pagination")
    var pagination: PaginationObjEntity? = null

    class PaginationObjEntity {
        @Expose
        @SerializedName(value = "next")
        var next: String? = null

        @Expose
        @SerializedName(value = "prev")
        var prev: String? = null
    }
}
