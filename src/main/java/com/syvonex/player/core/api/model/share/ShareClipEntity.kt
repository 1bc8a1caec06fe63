/*
 * Gson response for sharing a clip, which yields the shared link string nested under "data".
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.SerializedName

class ShareClipEntity {
    @SerializedName("data")
    var data: Data? = null

    class Data {

        @SerializedName("sharedLink")
        var sharedLink: String? = null

    }
    
}
