package com.syvonex.player.core.api.model.notifications

import com.google.gson.annotations.SerializedName

/**
 * One notification resource. type tells notifications apart from other included resources.
 */
class NotificationEntity {
    @SerializedName("type")
    var type: String? = null
    @SerializedName("id")
    var id: String? = null
    @SerializedName("attributes")
    var attributes: AttributesEntity? = null

    class AttributesEntity {
        @SerializedName("params")
        var params: ParamsEntity? = null

        /**
         * actionStatus is kept as a raw string, for example "approved".
         */
        class ParamsEntity {
            @SerializedName("actionStatus")
            var actionStatus: String? = null
            @SerializedName("clubId")
            var clubId: String? = null
            @SerializedName("clubName")
            var clubName: String? = null
        }
    }
}
