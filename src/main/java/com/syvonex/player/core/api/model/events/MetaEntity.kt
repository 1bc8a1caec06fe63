/*
 * Gson model that reads the "total" count, which stays null if the response lacks it.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

class MetaEntity {
    @SerializedName("total")
    var total: Int? = null
}
