/*
 * Maps the response for one shared clip, which is nested as data, then clip, then attributes, with
 * duration, urls and target as further objects. Every field is nullable, so callers check each
 * level, as in data?.clip?.attributes?.urls?.clip. Most fields carry @Expose, but canBePublish,
 * isPublish and target do not. A Gson built with excludeFieldsWithoutExposeAnnotation therefore
 * leaves those three null.
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

class GetSharedClipEntity {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    class Attributes {

        @SerializedName("canBePublish")
        var canBePublish: Boolean? = null
        @Expose
        @SerializedName("clipSource")
        var clipSource: String? = null
        @Expose
        @SerializedName("clipType")
        var clipType: String? = null
        @Expose
        @SerializedName("createdAt")
        var createdAt: Date? = null
        @Expose
        @SerializedName("duration")
        var duration: Duration? = null
        @SerializedName("isPublish")
        var isPublish: Boolean? = null
        @Expose
        @SerializedName("name")
        var name: String? = null
        @Expose
        @SerializedName("status")
        var status: String? = null
        @Expose
        @SerializedName("streamName")
        var streamName: String? = null
        @SerializedName("target")
        var target: Target? = null
        @Expose
        @SerializedName("targetId")
        var targetId: String? = null
        @Expose
        @SerializedName("urls")
        var urls: Urls? = null

    }

    class Target {

        @SerializedName("clips")
        var clips: List<String>? = null
        @SerializedName("events")
        var events: List<String>? = null
        @SerializedName("tags")
        var tags: List<String>? = null

    }

    class Urls {

        @Expose
        @SerializedName("clip")
        var clip: String? = null
        @Expose
        @SerializedName("thumbnail")
        var thumbnail: String? = null

    }

    /**
     * Both times are Int, so a fractional JSON number such as 1.5 makes Gson's parse fail.
     */
    class Duration {

        @Expose
        @SerializedName("endTime")
        var endTime: Int? = null
        @Expose
        @SerializedName("startTime")
        var startTime: Int? = null

    }

    class Clip {

        @Expose
        @SerializedName("attributes")
        var attributes: Attributes? = null
        @Expose
        @SerializedName("id")
        var id: String? = null

    }

    /**
     * The top-level "data" object holds the clip one level down rather than holding the clip's
     * fields directly.
     */
    class Data {

        @Expose
        @SerializedName("clip")
        var clip: Clip? = null

    }

}
