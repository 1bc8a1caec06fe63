/*
 * Gson model for the result of joining a club: the type, id and status of a membership record,
 * with related notifications in "included".
 */
package com.syvonex.player.core.api.model.clubs

import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.notifications.NotificationEntity

class JoinToClubEntity {
    @SerializedName(value = "data")
    var data: DataEntity? = null

    @SerializedName(value = "included")
    var included: List<NotificationEntity>? = null

    class DataEntity {
        @SerializedName(value = "type")
        var type: String? = null

        @SerializedName(value = "id")
        var id: String? = null

        @SerializedName(value = "attributes")
        var attributes: AttributesEntity? = null

        /**
         * Reads only the status string; Gson skips any other attributes in the JSON.
         */
        class AttributesEntity {
            @SerializedName(value = "status")
            var status: String? = null
        }
    }
}
