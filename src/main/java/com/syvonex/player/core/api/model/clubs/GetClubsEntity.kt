/*
 * Gson model for a page of clubs: the clubs in "data" plus pagination links.
 */
package com.syvonex.player.core.api.model.clubs

import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.PaginationEntity

class GetClubsEntity {
    /**
     * Starts as an empty list, so a response without "data" yields no clubs rather than null.
     */
    @SerializedName(value = "data")
    var data: List<ClubEntity> = ArrayList()

    @SerializedName(value = "links")
    var links: PaginationEntity? = null
}
