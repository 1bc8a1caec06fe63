/*
 * Gson body that carries one nullable string under the key "event".
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavoriteData(
    @SerializedName("event")
    @Expose
    var event: String?
)
