/*
 * Gson model of a registered cut clip resource: id, type, a self link, and attributes that mirror
 * the name, targetId and createdAt of CutClipRegistrationData.
 */
package com.syvonex.player.core.api.model.analytics

import com.google.gson.annotations.SerializedName

import java.util.Date

class CutClipRegistrationEntity {

    /**
     * Declared inner, so each Attributes instance keeps a reference to its enclosing entity
     * instance.
     */
    inner class Attributes  {
        @SerializedName(value = "createdAt")
        var createdAt: Date? = null
        @SerializedName(value = "targetId")
        var targetId: String? = null
        @SerializedName(value = "name")
        var name: String? = null
    }

    inner class Links {
        @SerializedName(value = "self")
        var self: String? = null
    }

    @SerializedName(value = "attributes")
    var attributes: Attributes? = null

    @SerializedName(value = "id")
    var id: String? = null

    @SerializedName(value = "links")
    var links: Links? = null

    @SerializedName(value = "type")
    var type: String? = null

}
