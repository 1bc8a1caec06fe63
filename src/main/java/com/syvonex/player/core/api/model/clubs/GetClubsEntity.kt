package com.syvonex.player.core.api.model.clubs

import com.google.gson.a.c
import com.syvonex.player.core.api.model.PaginationEntity

class GetClubsEntity {
    /**
     * Starts as an empty list rather than null, unlike links.
     */
    @c(a = "data")
    var data: List<ClubEntity> = ArrayList()

    @c(a = "links")
    var links: PaginationEntity? = null
}
