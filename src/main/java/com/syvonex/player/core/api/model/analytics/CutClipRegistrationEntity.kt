package com.syvonex.player.core.api.model.analytics

import com.google.gson.a.c

import java.util.Date

class CutClipRegistrationEntity {

    /**
     * Inner, not nested: each Attributes or Links instance holds a reference to its enclosing
     * entity.
     */
    inner class Attributes  {
        @c(a = "createdAt")
        var createdAt: Date? = null
        @c(a = "targetId")
        var targetId: String? = null
        @c(a = "name")
        var name: String? = null
    }

    inner class Links {
        @c(a = "self")
        var self: String? = null
    }

    @c(a = "attributes")
    var attributes: Attributes? = null

    @c(a = "id")
    var id: String? = null

    @c(a = "links")
    var links: Links? = null

    @c(a = "type")
    var type: String? = null

}
