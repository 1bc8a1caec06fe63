/*
 * Gson wrapper whose "data" field holds a single club, null when absent.
 */
package com.syvonex.player.core.api.model.clubs

import com.google.gson.annotations.SerializedName

class GetClubInfoEntity {
    @SerializedName(value = "data")
    var data: ClubEntity? = null
}
