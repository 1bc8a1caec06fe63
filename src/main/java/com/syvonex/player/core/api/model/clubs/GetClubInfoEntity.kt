package com.syvonex.player.core.api.model.clubs

import com.google.gson.a.c

class GetClubInfoEntity {
    /**
     * Null until assigned, so callers must handle a missing club.
     */
    @c(a = "data")
    var data: ClubEntity? = null
}
