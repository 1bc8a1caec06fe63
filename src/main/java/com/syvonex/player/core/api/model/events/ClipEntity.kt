package com.syvonex.player.core.api.model.events

import com.google.gson.a.c

import java.util.Date

class ClipEntity {
    @c(a = "type")
    var type: String? = null

    @c(a = "id")
    var id: String? = null

    @c(a = "attributes")
    var attributes: Attributes? = null

    @c(a = "links")
    var links: Links? = null





    class Attributes {

        companion object {
            /**
             * Sentinel returned by getStartTime and getEndTime when duration is null.
             */
            const val NOT_SET = (-1L)
        }

        @c(a = "name")
        var name: String? = null

        @c(a = "createdAt")
        var createdAt: Date? = null

        @c(a = "targetId")
        var targetId: String? = null

        @c(a = "urls")
        var urls: Urls? = null

        @c(a = "clipType")
        var clipType: String? = null

        /**
         * Nullable Boolean: null is distinct from false, so test with == true.
         */
        @c(a = "isPublish")
        var isPublish: Boolean? = null

        @c(a = "duration")
        var duration: Duration? = null

        @c(a = "target")
        var target: Target? = null

        @c(a = "streamName")
        var streamName: String? = null

        @c(a = "status")
        var status: String? = null

        @c(a = "error")
        var error: String? = null

        @c(a = "canBePublish")
        var canBePublish: Boolean? = null

        /**
         * The Int is widened to Long. A present Duration with unset fields yields 0, not NOT_SET.
         */
        fun getStartTime() = duration?.startTime?.toLong() ?: NOT_SET

        fun getEndTime() = duration?.endTime?.toLong() ?: NOT_SET

        /**
         * Null when urls is null or its field is unset.
         */
        fun getThumbnail() = urls?.thumbnail

        fun getUrl() = urls?.clip
    }

    class Links {
        @c(a = "self")
        var self: String? = null
    }

    class Target {
        @c(a = "events")
        var events: List<String>?  = null

        @c(a = "tags")
        var tags: List<String>? = null

        @c(a = "clips")
        var clips: List<String>? = null
    }

    class Duration {
        /**
         * Defaults to 0; only a null Duration maps to NOT_SET.
         */
        @c(a = "startTime")
        var startTime: Int = 0

        @c(a = "endTime")
        var endTime: Int = 0
    }

    class Urls {
        @c(a = "thumbnail")
        var thumbnail: String? = null

        @c(a = "clip")
        var clip: String? = null
    }

    /**
     * Plain strings; nothing in this class checks clipType against them.
     */
    companion object {
        const val HIGHLIGHT = "highlight"
        const val HIGHLIGHT_FROM_CLIP = "highlightFromClips"
        const val CLIP = "clip"
        const val MY_CLIP = "my_clip"
        const val SOURCE_CLOUD = "cloud"
    }
}
