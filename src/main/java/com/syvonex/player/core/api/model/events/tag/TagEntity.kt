/*
 * Maps one tag resource through Gson, as listed in TagsEntity pages and wrapped by TagEntityFull.
 * Everything but the id sits under attributes, where the JSON key "time" fills timeInMillis.
 */
package com.syvonex.player.core.api.model.events.tag

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TagEntity {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("attributes")
    @Expose
    var attributesEntity: AttributesEntity? = null

    class AttributesEntity {
        @SerializedName("type")
        @Expose
        var type: String? = null
        /**
         * Non-null with a 0 default; an absent key leaves it 0.
         */
        @SerializedName("time")
        @Expose
        var timeInMillis: Int = 0
        /**
         * Boxed, so a tag without a range keeps null here, unlike time.
         */
        @SerializedName("startTime")
        @Expose
        var startTime: Int? = null
        @SerializedName("endTime")
        @Expose
        var endTime: Int? = null
        @SerializedName("permission")
        @Expose
        var permission: String? = null
        /**
         * Kept as the raw string; nothing here parses it.
         */
        @SerializedName("serverTimestamp")
        @Expose
        var serverTimestamp: String? = null
        /**
         * Nullable, so an absent flag stays null; TagMapper reads null as false.
         */
        @SerializedName("isSynced")
        @Expose
        var isSynced: Boolean? = null
    }
}
