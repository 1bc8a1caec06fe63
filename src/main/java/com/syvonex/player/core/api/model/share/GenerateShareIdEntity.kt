/*
 * Gson response wrapping the single share record found under "data".
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.SerializedName

class GenerateShareIdEntity {
    @SerializedName("data")
    var data: ShareEntity? = null
}
