/*
 * Gson maps a paged tag response onto these classes: tags go into data, and the neighbouring page
 * urls go into links.pagination as next and prev.
 */
package com.syvonex.player.core.api.model.events.tag

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of tags, with "links" carrying pagination.
 */
class TagsEntity {
    /**
     * Starts empty, so a response without "data" gives no tags instead of null.
     */
    @SerializedName("data")
    @Expose
    var data: List<TagEntity> = ArrayList()

    @SerializedName("links")
    @Expose
    var links: LinksEntity? = null

    class LinksEntity {
        @SerializedName("pagination")
        @Expose
        var paginationEntity: PaginationEntity? = null
    }

    class PaginationEntity {
        @SerializedName("next")
        @Expose
        var next: String? = null

        @SerializedName("prev")
        @Expose
        var prev: String? = null
    }
}
