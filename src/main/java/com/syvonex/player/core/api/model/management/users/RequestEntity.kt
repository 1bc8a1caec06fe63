package com.syvonex.player.core.api.model.management.users

import com.google.gson.annotations.SerializedName

/**
 * The club join requests found for a user; data stays null when the key is absent.
 */
class RequestEntity {
    @SerializedName("data")
    var data: List<DataEntity>? = null

    class DataEntity {
        @SerializedName("id")
        var id: String? = null
    }
}
