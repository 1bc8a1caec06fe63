/*
 * Gson model for a page of clips: meta data, the clip list and pagination links. The next and prev
 * properties read through the nested links and yield null at any missing level.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.PaginationEntity

class ClipsEntity : Cloneable {
    @SerializedName(value = "meta")
    var meta: MetaEntity? = null

    @SerializedName(value = "data")
    var data: MutableList<ClipEntity>? = null

    @SerializedName(value = "links")
    var links: PaginationEntity? = null

    val next: String?
        get() = links?.pagination?.next

    val prev: String?
        get() = links?.pagination?.prev

    /**
     * Object.clone makes a shallow copy, so the clone shares the same data list, meta and links;
     * adding a clip through one is visible through the other.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ClipsEntity {
        return super.clone() as ClipsEntity
    }
}
