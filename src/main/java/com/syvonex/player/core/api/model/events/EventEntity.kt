/*
 * Gson model of an event resource: an id, a type, a self link and an attributes block. The
 * attributes hold status, schedule, access values, club and system references, game info, stream
 * urls, tags, highlights and media. Media splits into pre-roll links and logos per playback
 * context. Every field carries @Expose as well as @SerializedName, so the model still reads if
 * Gson is set to skip fields that lack @Expose.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvonex.player.core.api.model.events.tag.TagAttributes
import java.util.Date

class EventEntity {

    /**
     * id and type identify the resource; the event's own data sits under attributes.
     */
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("attributes")
    @Expose
    var attributes: AttributesEntity? = null
    @SerializedName("links")
    @Expose
    var links: LinksEntity? = null
    @SerializedName("type")
    @Expose
    var type: String? = null

    /**
     * Every field is nullable except isPlayerLogoHidden. Because this class has a no-argument
     * constructor, a JSON object without that key leaves it false.
     */
    class AttributesEntity {

        @SerializedName("status")
        @Expose
        var status: String? = null
        @SerializedName("system")
        @Expose
        var system: SystemEntity? = null
        @SerializedName("tags")
        @Expose
        var tags: List<TagAttributes>? = null
        @SerializedName("highlights")
        @Expose
        var highlights: List<HighlightEntity>? = null
        @SerializedName("gameInfo")
        @Expose
        var gameInfo: GameInfoEntity? = null
        /**
         * payment and permission arrive here as raw strings, while CreateUpdateEventData holds
         * them as Payment and Permission objects.
         */
        @SerializedName("payment")
        @Expose
        var payment: String? = null
        @SerializedName("permission")
        @Expose
        var permission: String? = null
        @SerializedName("name")
        @Expose
        var name: String? = null
        @SerializedName("startDateTime")
        @Expose
        var startDateTime: Date? = null
        @SerializedName("endDateTime")
        @Expose
        var endDateTime: Date? = null
        @SerializedName("isPlayerLogoHidden")
        @Expose
        var isPlayerLogoHidden: Boolean = false
        @SerializedName("clubId")
        @Expose
        var clubId: String? = null
        @SerializedName("mainBEId")
        @Expose
        var mainBEId: String? = null
        @SerializedName("urls")
        @Expose
        var urls: UrlsEntity? = null
        @SerializedName("streamType")
        @Expose
        var streamType: String? = null
        /**
         * The JSON key is "logo", so renaming this property does not change what it reads.
         */
        @SerializedName("logo")
        @Expose
        var eventLogoUrl: String? = null
        @SerializedName("thumbnail")
        @Expose
        var thumbnail: String? = null
        @SerializedName("media")
        @Expose
        var media: MediaEntity? = null

        class SystemEntity {
            @SerializedName("id")
            @Expose
            var id: String? = null
            @SerializedName("name")
            @Expose
            var name: String? = null
        }

        /**
         * Holds the team names (team1, team2) and the team ids (team1Id, team2Id) as separate
         * fields. A JSON object with no autoProduction key leaves isAutoProduction false.
         */
        class GameInfoEntity {
            @SerializedName("type")
            @Expose
            var type: String? = null
            @SerializedName("name")
            @Expose
            var name: String? = null
            @SerializedName("team1")
            @Expose
            var team1: String? = null
            @SerializedName("team2")
            @Expose
            var team2: String? = null
            @SerializedName("score1")
            @Expose
            var score1: Int? = null
            @SerializedName("score2")
            @Expose
            var score2: Int? = null
            @SerializedName("team1Id")
            @Expose
            var team1Id: String? = null
            @SerializedName("team2Id")
            @Expose
            var team2Id: String? = null
            /**
             * The JSON key has no "is" prefix, unlike the Kotlin property name.
             */
            @SerializedName("autoProduction")
            @Expose
            var isAutoProduction: Boolean = false
            @SerializedName("cameraAutoProduction")
            @Expose
            var cameraAutoProduction: String? = null
        }

        /**
         * Holds stream addresses for the hd and pano streams, their MP4 forms and a highlight
         * address.
         */
        class UrlsEntity {

            @SerializedName("hd")
            @Expose
            var hd: String? = null
            @SerializedName("pano")
            @Expose
            var pano: String? = null
            @SerializedName("hdMP4")
            @Expose
            var hdMP4: String? = null
            @SerializedName("panoMP4")
            @Expose
            var panoMP4: String? = null
            @SerializedName("highlight")
            @Expose
            var highlight: String? = null
        }

        /**
         * Pre-rolls and logos are both keyed by playback context. Logos uses LogoEntity, which is
         * declared in AttributesEntity rather than inside MediaEntity.
         */
        class MediaEntity {
            @SerializedName("preRolls")
            @Expose
            var preRolls: PreRollsEntity? = null
            @SerializedName("logos")
            @Expose
            var logos: LogoEntity? = null

            /**
             * Each context holds its own single-link class, so the four contexts can change
             * independently.
             */
            class PreRollsEntity {
                @SerializedName("download")
                @Expose
                var download: Download? = null
                @SerializedName("live")
                @Expose
                var live: Live? = null
                @SerializedName("vod")
                @Expose
                var vod: Vod? = null
                @SerializedName("cutClip")
                @Expose
                var cutClip: CutClip? = null
            }

            class Live {
                @SerializedName("link")
                @Expose
                var link: String? = null
            }

            class Vod {
                @SerializedName("link")
                @Expose
                var link: String? = null
            }

            class CutClip {
                @SerializedName("link")
                @Expose
                var link: String? = null
            }

            class Download {
                @SerializedName("link")
                @Expose
                var link: String? = null
            }
        }

        /**
         * Declared inner, so each instance is bound to an AttributesEntity instance, unlike the
         * nested media classes above. The same holds for LogoData, Urls and LogoParameters.
         */
        inner class LogoEntity {
            @SerializedName("cutClip")
            @Expose
            var cutClip: LogoData? = null
            @SerializedName("live")
            @Expose
            var live: LogoData? = null
            @SerializedName("vod")
            @Expose
            var vod: LogoData? = null
        }

        /**
         * One logo's id, name and its image variants.
         */
        inner class LogoData {
            @SerializedName("id")
            @Expose
            var id: String? = null
            @SerializedName("name")
            @Expose
            var name: String? = null
            @SerializedName("urls")
            @Expose
            var urls: Urls? = null
        }

        /**
         * Two variants of the same logo: one under the "android" key and one under "original".
         */
        inner class Urls {
            @SerializedName("android")
            @Expose
            var android: LogoParameters? = null
            @SerializedName("original")
            @Expose
            var original: LogoParameters? = null
        }

        /**
         * Size and address of one logo image; height and width stay null when the JSON leaves them
         * out.
         */
        inner class LogoParameters {
            @SerializedName("height")
            @Expose
            var height: Int? = null
            @SerializedName("width")
            @Expose
            var width: Int? = null
            @SerializedName("url")
            @Expose
            var url: String? = null
        }
    }

    /**
     * isActive is a nullable Boolean, so an absent key stays null rather than false.
     */
    class HighlightEntity {
        @SerializedName(value = "isActive")
        @Expose
        var isActive: Boolean? = null
        @SerializedName(value = "name")
        @Expose
        var name: String? = null
        @SerializedName(value = "url")
        @Expose
        var url: String? = null
        /**
         * Reading accepts either "id" or "_id" for this field, while writing always uses "id".
         */
        @SerializedName(value = "id", alternate = arrayOf("_id"))
        @Expose
        var id: String? = null
    }


    /**
     * Holds the resource's "self" link as a plain string.
     */
    class LinksEntity {
        @SerializedName("self")
        @Expose
        var self: String? = null
    }
}
