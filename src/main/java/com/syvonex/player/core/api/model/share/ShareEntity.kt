/*
 * Maps one share resource through Gson; id, type and the target under attributes each stay null
 * when absent.
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.SerializedName

class ShareEntity {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("attributes")
    var attributes: Attributes? = null

    class Attributes {
        @SerializedName("target")
        var target: String? = null
    }
}
