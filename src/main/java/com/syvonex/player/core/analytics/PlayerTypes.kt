/*
 * Fixed string values for Mixpanel properties, grouped by meaning. Most enums override toString to
 * return their value, so a constant can be put into properties or interpolated directly.
 * StreamType can also be parsed back from its label, and BooleanFlag can be built from a Boolean.
 * MixpanelHelper2 maps the SDK stream type onto StreamType labels.
 */
package com.syvonex.player.core.analytics

import android.util.Log

object PlayerTypes {
    enum class VideoCategory(private val value: String) {
        VOD("VOD"),
        LIVE("Live"),
        FAVORITE("Favorite"),
        DEMO("Demo"),
        CUT_CLIPS("CutClips");

        override fun toString(): String = value
    }

    enum class Audience(private val value: String) {
        PUBLIC("Public"),
        MY_CLUBS("MyClubs"),
        MY_AREA("MyArea"),
        PUBLIC_AND_MY_CLUBS("PublicAndMyClubs");

        override fun toString(): String = value
    }

    enum class StreamType(val label: String) {
        HD("HD"),
        PANO("Pano"),
        HIGHLIGHT("Highlights"),
        /**
         * resolveStreamType never produces ALL; it can come only from fromString or direct use.
         */
        ALL("All");

        companion object {
            /**
             * Matching is case-insensitive against the label, not the constant name: pano gives
             * PANO, but Highlight gives null because the label is Highlights. Null or unmatched
             * input is logged as an error and returns null.
             */
            fun fromString(streamType: String?): StreamType? {
                streamType?.let {
                    values().forEach { type ->
                        if (it.equals(type.label, ignoreCase = true)) {
                            return type
                        }
                    }
                }
                Log.e("StreamType", " Undefined StreamType; streamType = $streamType")
                return null
            }
        }

        override fun toString(): String = label
    }

    enum class EditTagEvent(private val value: String) {
        EDIT_TAG_DRAG_HANDLES("EditTagDragHandles"),
        EDIT_TAG_DRAG_TIMELINE("EditTagDragTimeline"),
        EDIT_TAG_SAVE_CLIP("EditTagSaveClip");

        override fun toString(): String = value
    }

    enum class ChangeType(private val value: String) {
        ADDED("Added"),
        REMOVED("Removed");

        override fun toString(): String = value
    }

    enum class BooleanFlag(private val value: String) {
        TRUE("true"),
        FALSE("false");

        companion object {
            /**
             * Gives the lowercase strings true and false, so the property holds a string rather
             * than a JSON boolean.
             */
            fun fromBoolean(value: Boolean) = if (value) TRUE else FALSE
        }

        override fun toString(): String = value
    }

    /**
     * Share targets: [FACEBOOK], [WHATSAPP], [LINK].
     */
    enum class ShareTarget(private val value: String) {
        FACEBOOK("facebook"),
        WHATSAPP("whatsapp"),
        LINK("link");

        override fun toString(): String = value
    }

    enum class ClipKind(val label: String) {
        CLIP("clip"),
        LOCAL_CLIP("localClip"),
        HIGHLIGHT_FROM_TAGS("highlightFromTags"),
        HIGHLIGHT_FROM_CLIPS("highlightFromClips");

        override fun toString(): String = label
    }

    enum class ClipScreen(val label: String) {
        MY_CLIPS("My Clips"),
        EDIT_CLIP("Edit Clip");

        override fun toString(): String = label
    }

    /**
     * Without a toString override, interpolating a constant gives its name, such as
     * "JOIN_TO_CLUB". The label is only available through the label property.
     */
    enum class DeepLinkAction(val label: String) {
        JOIN_TO_CLUB("join-to-club"),
        SHARING("sharing"),
        CLIP_SHARING("clipSharing"),
        UNKNOWN("unknown")
    }

    /**
     * Without a toString override, interpolation gives the constant name, such as HOME_TYPE,
     * rather than Home.
     */
    enum class TeamSide(private val value: String) {
        HOME_TYPE("Home"),
        GUEST_TYPE("Guest")
    }

    /**
     * As with TeamSide, interpolating gives names such as IMAGE_SOURCE_RANDOM, not the hyphenated
     * value.
     */
    enum class ImageSource(private val value: String) {
        IMAGE_SOURCE_CAMERA_ROLL("camera-roll"),
        IMAGE_SOURCE_LOGO_GENERATOR("logo-generator"),
        IMAGE_SOURCE_RANDOM("random")
    }
}
