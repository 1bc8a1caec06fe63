/*
 * Gson model of a clip resource: id, type, a self link, and attributes that describe the name,
 * creation time, target, URLs, time span, publishing flags and processing status. Helpers on the
 * attributes flatten the nested duration and urls objects and return NOT_SET or null when those
 * objects are missing. The companion holds string constants for clip types and a source name.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

import java.util.Date

class ClipEntity {
    @SerializedName(value = "type")
    var type: String? = null

    @SerializedName(value = "id")
    var id: String? = null

    @SerializedName(value = "attributes")
    var attributes: Attributes? = null

    @SerializedName(value = "links")
    var links: Links? = null





    class Attributes {

        companion object {
            /**
             * Sentinel that getStartTime and getEndTime return when no duration object was parsed.
             */
            const val NOT_SET = (-1L)
        }

        @SerializedName(value = "name")
        var name: String? = null

        @SerializedName(value = "createdAt")
        var createdAt: Date? = null

        @SerializedName(value = "targetId")
        var targetId: String? = null

        @SerializedName(value = "urls")
        var urls: Urls? = null

        @SerializedName(value = "clipType")
        var clipType: String? = null

        /**
         * A nullable Boolean, so a missing key stays distinct from false; canBePublish below works
         * the same way.
         */
        @SerializedName(value = "isPublish")
        var isPublish: Boolean? = null

        @SerializedName(value = "duration")
        var duration: Duration? = null

        @SerializedName(value = "target")
        var target: Target? = null

        @SerializedName(value = "streamName")
        var streamName: String? = null

        @SerializedName(value = "status")
        var status: String? = null

        @SerializedName(value = "error")
        var error: String? = null

        @SerializedName(value = "canBePublish")
        var canBePublish: Boolean? = null

        /**
         * Widens the Int startTime to Long. A duration that is present but has no startTime gives
         * 0, not NOT_SET: for example, {"duration":{"endTime":5}} yields a start of 0 and an end
         * of 5.
         */
        fun getStartTime() = duration?.startTime?.toLong() ?: NOT_SET

        fun getEndTime() = duration?.endTime?.toLong() ?: NOT_SET

        fun getThumbnail() = urls?.thumbnail

        fun getUrl() = urls?.clip
    }

    class Links {
        @SerializedName(value = "self")
        var self: String? = null
    }

    /**
     * Groups strings under events, tags and clips; each list is null when its key is absent.
     */
    class Target {
        @SerializedName(value = "events")
        var events: List<String>?  = null

        @SerializedName(value = "tags")
        var tags: List<String>? = null

        @SerializedName(value = "clips")
        var clips: List<String>? = null
    }

    /**
     * Both bounds default to 0, so a missing bound cannot be told apart from a real 0.
     */
    class Duration {
        @SerializedName(value = "startTime")
        var startTime: Int = 0

        @SerializedName(value = "endTime")
        var endTime: Int = 0
    }

    class Urls {
        @SerializedName(value = "thumbnail")
        var thumbnail: String? = null

        @SerializedName(value = "clip")
        var clip: String? = null
    }

    /**
     * String constants kept with the model; nothing in this class reads them.
     */
    companion object {
        const val HIGHLIGHT = "highlight"
        const val HIGHLIGHT_FROM_CLIP = "highlightFromClips"
        const val CLIP = "clip"
        const val MY_CLIP = "my_clip"
        const val SOURCE_CLOUD = "cloud"
    }
}
