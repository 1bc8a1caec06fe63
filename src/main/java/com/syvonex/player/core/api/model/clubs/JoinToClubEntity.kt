package com.syvonex.player.core.api.model.clubs

import com.google.gson.a.c
import com.syvonex.player.core.api.model.notifications.NotificationEntity

class JoinToClubEntity {
    @c(a = "data")
    var data: DataEntity? = null

    /**
     * Nullable and independent of data, so either one may be null.
     */
    @c(a = "included")
    var included: List<NotificationEntity>? = null

    class DataEntity {
        @c(a = "type")
        var type: String? = null

        @c(a = "id")
        var id: String? = null

        @c(a = "attributes")
        var attributes: AttributesEntity? = null

        class AttributesEntity {
            /**
             * Kept as a raw string; no value is checked here.
             */
            @c(a = "status")
            var status: String? = null
        }
    }
}
