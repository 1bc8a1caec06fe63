package com.syvonex.player.core.api.model.events

import com.google.gson.a.c
import com.syvonex.player.core.api.model.PaginationEntity

class ClipsEntity : Cloneable {
    @c(a = "meta")
    var meta: MetaEntity? = null

    @c(a = "data")
    var data: List<ClipEntity>? = null

    @c(a = "links")
    var links: PaginationEntity? = null

    /**
     * Null when links or its pagination is missing.
     */
    val next: String?
        get() = links?.pagination?.next

    val prev: String?
        get() = links?.pagination?.prev

    /**
     * Shallow copy: the clone shares meta, data and links with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ClipsEntity {
        return super.clone() as ClipsEntity
    }
}
