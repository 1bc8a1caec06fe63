package com.syvonex.player.core.api.model.clubs

import com.google.gson.a.c
import com.syvonex.player.core.api.model.user.UserEntity

class LeaveClubEntity {
    /**
     * Holds a UserEntity, not a club entity; null until assigned.
     */
    @c(a = "data")
    var data: UserEntity? = null
}
