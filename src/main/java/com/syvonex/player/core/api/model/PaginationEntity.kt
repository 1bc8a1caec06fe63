package com.syvonex.player.core.api.model

import com.google.gson.a.a_2
import com.google.gson.a.c

/**
 * next and prev stay null unless set; ClipsEntity reads them through null-safe calls.
 */
class PaginationEntity {
    @a_2
    @c(a = "pagination")
    var pagination: PaginationObjEntity? = null

    class PaginationObjEntity {
        @a_2
        @c(a = "next")
        var next: String? = null

        @a_2
        @c(a = "prev")
        var prev: String? = null
    }
}
