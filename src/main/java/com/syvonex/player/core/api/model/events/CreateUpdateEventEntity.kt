/*
 * Wraps one EventEntity under the JSON key "data" for Gson.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

class CreateUpdateEventEntity {

    @JvmField
    @SerializedName("data")
    var data: EventEntity? = null
}
