package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

/**
 * Wrapper that holds a single resource of type T under the JSON key "data".
 */
class ResponseDataEntity<T>(
    @SerializedName("data")
    var data: T
)
