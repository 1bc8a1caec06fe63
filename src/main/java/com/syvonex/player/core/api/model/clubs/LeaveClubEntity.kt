/*
 * Gson wrapper whose "data" field holds a single UserEntity, null when absent.
 */
package com.syvonex.player.core.api.model.clubs

import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.user.UserEntity

class LeaveClubEntity {
    @SerializedName(value = "data")
    var data: UserEntity? = null
}
