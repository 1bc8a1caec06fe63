/*
 * Holds one parsed page of notifications: the notification list under "data", plus the pagination
 * links and meta block that arrive with it.
 */
package com.syvonex.player.core.api.model.notifications

import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.PaginationEntity
import com.syvonex.player.core.api.model.events.MetaEntity

class GetNotificationsEntity {
    @SerializedName("data")
    var data: List<NotificationEntity>? = null
    @SerializedName("links")
    var links: PaginationEntity? = null
    @SerializedName("meta")
    var meta: MetaEntity? = null
}
