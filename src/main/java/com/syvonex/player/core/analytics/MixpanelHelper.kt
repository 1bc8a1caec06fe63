/*
 * Stateless helpers that turn player and event data into Mixpanel property objects and send
 * watch-time events. Most builders create a MixpanelPropertyBuilder, add one id or mode property
 * chosen by a fixed priority, and return its JSONObject. trackTimeWatchedEvent takes durations
 * gathered elsewhere, sends one event per stream type plus a total, or a single personal-content
 * event, then clears the stored counters through clearTimeWatchedPrefs. saveMixpanelId and
 * popMixpanelId store a club name per event id in Settings and read it back once.
 */
package com.syvonex.player.core.analytics

import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.Format
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.environment.EnvironmentType
import com.syvonex.player.core.model.EventModel
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.core.util.Settings
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.sdk.StreamType
import org.json.JSONException
import org.json.JSONObject
import syvonex.socialgoal.R

object MixpanelHelper {
    fun buildStreamTypeProperties(playMode: StreamType,
                                  propertyBuilder: MixpanelPropertyBuilder): JSONObject {
        val streamTypeValueStr: String

        when (playMode) {
            StreamType.HD -> streamTypeValueStr = PlayerTypes.StreamType.HD.toString()
            StreamType.PANORAMIC -> streamTypeValueStr = PlayerTypes.StreamType.PANO.toString()
            StreamType.HIGHLIGHT -> streamTypeValueStr = PlayerTypes.StreamType.HIGHLIGHT.toString()
            else -> {
                // Unknown modes still produce a value naming the mode, so the property is set
                // rather than left out, and the case is logged.
                streamTypeValueStr = "Unknown StreamType. StreamType = " + playMode.name
                Log.e("MPHelper", "Unknown PlayerMode returned from SyvonexProcessor. StreamType = " + playMode.name)
            }
        }

        // Writes into the caller's builder, so the returned object is that builder's own
        // properties with StreamType set; for example PANORAMIC gives the PANO name.
        return propertyBuilder.putString("StreamType", streamTypeValueStr).properties
    }

    fun trackTimeWatchedEvent(mixpanel: MixpanelAPI,
                              hdUsed: Long,
                              panoUsed: Long,
                              highlightUsed: Long,
                              prefs: Settings,
                              eventName: String,
                              id: String,
                              videoType: String,
                              exceptionLogger: ExceptionLogger,
                              eventLabel: EventLabel) {
        Log.d("MPHelper", "trackTimeWatchedEvent:")

        // Regular content gets one event per stream type plus a total; labels counted as
        // highlights take the else branch, where only hdUsed is reported.
        if (!EventCache.isHighlightLabel(eventLabel)) {
            var eventTrackedName: String
            // One builder is shared by the three per-type events and the total; each calls
            // putSeconds with its own duration just before tracking.
            val propertyBuilder = MixpanelHelper2.MixpanelEventBuilder(exceptionLogger)
                    .putVideoType(videoType)
                    .putEventName(eventName)
                    .putMainBackendId(id)

            var trackWasPerformed = false

            // A zero or negative duration sends nothing for that stream type.
            if (hdUsed > 0) {
                eventTrackedName = "PlayerTimeWatchedHD"
                //json data
                val jsonProperties = propertyBuilder
                        .putSeconds(hdUsed)
                        .properties
                MixpanelHelper2.track(mixpanel, eventTrackedName, jsonProperties)
                trackWasPerformed = true
            }

            if (panoUsed > 0) {
                eventTrackedName = "PlayerTimeWatchedPano"
                //json data
                val jsonProperties = propertyBuilder
                        .putSeconds(panoUsed)
                        .properties
                MixpanelHelper2.track(mixpanel, eventTrackedName, jsonProperties)
                trackWasPerformed = true
            }

            if (highlightUsed > 0) {
                eventTrackedName = "PlayerTimeWatchedHighlights"
                //json data
                val jsonProperties = propertyBuilder
                        .putSeconds(highlightUsed)
                        .properties
                MixpanelHelper2.track(mixpanel, eventTrackedName, jsonProperties)
                trackWasPerformed = true
            }

            // The total goes out only if some type was tracked; for example hd 30, pano 0 and
            // highlight 10 send HD and Highlights, then Total with 40 seconds, and flush once.
            if (trackWasPerformed) {
                //json data
                val jsonProperties = propertyBuilder
                        .putSeconds(hdUsed + panoUsed + highlightUsed)
                        .properties
                MixpanelHelper2.track(mixpanel, "PlayerTimeWatchedTotal", jsonProperties)
                mixpanel.flush()
            }
        } else if (hdUsed > 0) {
            val personalContentProperties = MixpanelHelper2.MixpanelEventBuilder(exceptionLogger)
                    .putSeconds(hdUsed)
                    .put(getEventNameLabel(eventLabel), eventName)
                    .putAll(MixpanelHelper.buildLabelProperties(exceptionLogger, eventLabel, id))
                    .properties
            if (EventCache.isClipLabel(eventLabel)) {
                MixpanelHelper2.track(mixpanel, "PlayerTimeWatchedUserClips", personalContentProperties)
            } else if (EventCache.isPersonalHighlightLabel(eventLabel)) {
                MixpanelHelper2.track(mixpanel, "PlayerTimeWatchedUserHighlights", personalContentProperties)
            }

            mixpanel.flush()
        }
        // Runs on every path, including when nothing was tracked, so stored durations and names do
        // not carry into the next session.
        clearTimeWatchedPrefs(prefs)
    }

    /**
     * Resets all seven stored watch-session values: durations to 0, texts to empty and the tracked
     * label to null.
     */
    fun clearTimeWatchedPrefs(prefs: Settings) {
        //clear
        prefs.setPanoDuration(0)
        prefs.setHdDuration(0)
        prefs.setHighlightDuration(0)
        prefs.setEventName("")
        prefs.setMainBackendId("")
        prefs.setVideoType("")
        prefs.setTrackedEventLabel(null)
    }

    fun getEventNameLabel(eventLabel: EventLabel): String {
        // Clip labels are checked first, so a label counting as both clip and personal highlight
        // yields ClipName.
        if (EventCache.isClipLabel(eventLabel)) {
            return "ClipName"
        } else if (EventCache.isPersonalHighlightLabel(eventLabel)) {
            return "HighlightName"
        }
        return "EventName"
    }


    /**
     * Adds at most one id, first match wins: a PersonalClip with a clipId gives ContentId, else a
     * non-null mainBackEndId, else downloaded or demo labels get the isNotAvailable marker;
     * otherwise an exception is reported and the result holds no id.
     */
    fun buildEventProperties(exceptionLogger: ExceptionLogger, event: Event): JSONObject {
        val mixpanelPropertyBuilder = MixpanelPropertyBuilder(exceptionLogger)

        val isPersonalContent = event is PersonalClip
        if (event is PersonalClip && event.clipId != null) {
            mixpanelPropertyBuilder.putString("ContentId", event.clipId)
        } else if (event.mainBackEndId != null) {
            mixpanelPropertyBuilder.putString("MainBackendId", event.mainBackEndId)
        } else if (isNotAvailableLabel(event.eventLabel)) {
            mixpanelPropertyBuilder.putString("MainBackendId",
                    "isNotAvailable")
        } else {
            exceptionLogger.reportException(IllegalStateException("Missing data: isPersonalCLip = " + isPersonalContent + " mainBackEndId = " + event.mainBackEndId + " "))
        }

        return mixpanelPropertyBuilder.properties
    }

    private fun isNotAvailableLabel(eventLabel: EventLabel): Boolean {
        return EventCache.isDownloadedLabel(eventLabel) || EventCache.isDemoLabel(eventLabel)
    }


    /**
     * Same priority as buildEventProperties for a stored EventModel, whose label is a string
     * parsed by EventLabel.fromString; when no case matches it adds no id and reports nothing.
     */
    fun buildDownloadProperties(exceptionLogger: ExceptionLogger,
                                event: EventModel): JSONObject {
        val mixpanelPropertyBuilder = MixpanelPropertyBuilder(exceptionLogger)

        if (event is PersonalClip && event.clipId != null) {
            mixpanelPropertyBuilder.putString("ContentId", event.clipId)
        } else if (event.mainBackEndId != null) {
            mixpanelPropertyBuilder.putString("MainBackendId", event.mainBackEndId)
        } else if (isNotAvailableLabel(EventLabel.fromString(event.eventLabel))) {
            mixpanelPropertyBuilder.putString("MainBackendId",
                    "isNotAvailable")
        }

        return mixpanelPropertyBuilder.properties
    }

    /**
     * String form of the same priority; after reporting a missing id it returns Undefined, so the
     * result is never null.
     */
    fun resolveBackendId(exceptionLogger: ExceptionLogger,
                         event: Event): String {

        val isPersonalContent = event is PersonalClip
        if (event != null && event is PersonalClip && event.clipId != null) {
            return event.clipId
        } else if (event.mainBackEndId != null) {
            return event.mainBackEndId
        } else if (isNotAvailableLabel(event.eventLabel)) {
            return "isNotAvailable"
        } else {
            exceptionLogger.reportException(IllegalStateException("Missing data: isPersonalCLip = " + isPersonalContent + " mainBackEndId = " + event.mainBackEndId + " "))
        }
        return "Undefined"
    }

    fun buildLabelProperties(exceptionLogger: ExceptionLogger,
                              label: EventLabel,
                              id: String): JSONObject {
        val mixpanelPropertyBuilder = MixpanelPropertyBuilder(exceptionLogger)

        // Highlight labels carry a content id and every other label a backend id.
        if (EventCache.isHighlightLabel(label)) {
            mixpanelPropertyBuilder.putString("ContentId", id)
        } else {
            mixpanelPropertyBuilder.putString("MainBackendId", id)
        }
        return mixpanelPropertyBuilder.properties
    }

    /**
     * The key is the event id plus the mixpanel suffix, for example 42 gives 42mixpanel; the entry
     * is removed after reading, so a later pop without a new save gets Undefined.
     */
    fun popMixpanelId(prefs: Settings, eventId: Long): String {
        val result = prefs.getString(eventId.toString() + "mixpanel", "Undefined")
        prefs.removeKey(eventId.toString() + "mixpanel")
        return result
    }

    /**
     * Stores under the same key popMixpanelId reads, replacing any earlier value for that event
     * id.
     */
    fun saveMixpanelId(settings: Settings, clubName: String, eventId: Long) {
        settings.setString(eventId.toString() + "mixpanel", clubName)
    }


    /**
     * Codes 0, 1 and 2 map to HD, PANO and HIGHLIGHT; any other code is logged and treated as HD.
     */
    fun playerModeFromInt(downloadType: Int): PlayerTypes.StreamType {
        when (downloadType) {
            0 -> return PlayerTypes.StreamType.HD
            1 -> return PlayerTypes.StreamType.PANO
            2 -> return PlayerTypes.StreamType.HIGHLIGHT
            else -> {
                Log.e("MPHelper", "Unknown PlayerMode returned from SyvonexProcessor. downloadType = " + downloadType)
                return PlayerTypes.StreamType.HD
            }
        }
    }

    /**
     * A null processor returns null silently; a null or unrecognized mode is reported to the
     * logger when one is given, logged, and also returns null.
     */
    fun resolvePlayerMode(syvonexProcessor: SyvonexProcessor?, logger: ExceptionLogger?): PlayerTypes.StreamType? {
        var streamTypeValue: PlayerTypes.StreamType? = null
        if (syvonexProcessor != null) {
            val playMode = syvonexProcessor.mode
            if (playMode != null)
                when (playMode) {
                    StreamType.HD -> return PlayerTypes.StreamType.HD
                    StreamType.PANORAMIC -> return PlayerTypes.StreamType.PANO
                    StreamType.HIGHLIGHT -> return PlayerTypes.StreamType.HIGHLIGHT
                    else -> {
                    }
                }

            if (logger != null) logger.reportException(IllegalStateException("Unknown StreamType. StreamType =  " + syvonexProcessor.mode))
            Log.e("MPHelper", "Unknown PlayerMode returned from SyvonexProcessor. StreamType = " + syvonexProcessor.mode)
        }
        return streamTypeValue
    }

    fun buildPlayerModeProperties(syvonexProcessor: SyvonexProcessor,
                                  propertyBuilder: MixpanelPropertyBuilder,
                                  logger: ExceptionLogger?): JSONObject {
        // putEnum is called as non-optional, so an unresolved mode also reports a NULL property
        // and leaves StreamType unset.
        return propertyBuilder.putEnum("StreamType", resolvePlayerMode(syvonexProcessor, logger)).properties
    }

    /**
     * A JSONException is logged and swallowed, so the caller's object may end up without the
     * property.
     */
    fun putOptionalString(jsonObject: JSONObject, propertyName: String, param: String) {
        try {
            jsonObject.putOpt(propertyName, param)
        } catch (e: JSONException) {
            val errorMessage = "Can't add params to JSONObject; " +
                    "propertyName = " + propertyName + " param = " + param
            Log.e("MPHelper", errorMessage)
            e.printStackTrace()
        }
    }

    /**
     * Gives width x height, for example a 1920 by 1080 format gives 1920x1080, or Undefined when
     * no format is known.
     */
    fun formatTrackName(format: Format?): String {
        val builder = StringBuilder()
        if (format != null) {
            builder.append(format.width)
                    .append("x")
                    .append(format.height)
        } else {
            builder.append("Undefined")
        }

        return builder.toString()
    }

    /**
     * Properties telling where the player was opened: Audience from the navigation page (0 public,
     * 1 my clubs, 2 my area; other pages add none) and VideoCategory from the event label. They are
     * written into a copy of properties, which may be null.
     */
    fun buildProperties(exceptionLogger: ExceptionLogger,
                        navigationPage: Int,
                        eventLabel: EventLabel,
                        properties: JSONObject? = null): JSONObject {
        val builder = MixpanelPropertyBuilder(exceptionLogger, properties)
        when (navigationPage) {
            0 -> builder.putString("Audience", PlayerTypes.Audience.PUBLIC.toString())
            1 -> builder.putString("Audience", PlayerTypes.Audience.MY_CLUBS.toString())
            2 -> builder.putString("Audience", PlayerTypes.Audience.MY_AREA.toString())
        }
        // Every label not listed here falls back to VOD.
        val category = when (eventLabel) {
            EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES -> PlayerTypes.VideoCategory.LIVE
            EventLabel.FAVORITE, EventLabel.DOWNLOAD_FAVORITE -> PlayerTypes.VideoCategory.FAVORITE
            EventLabel.DEMO, EventLabel.DEMO_DEFAULT, EventLabel.DEMO_PERSONAL -> PlayerTypes.VideoCategory.DEMO
            EventLabel.MY_CLIPS, EventLabel.CLIPS, EventLabel.REMOTE_CLIPS -> PlayerTypes.VideoCategory.CUT_CLIPS
            else -> PlayerTypes.VideoCategory.VOD
        }
        return builder.putString("VideoCategory", category.toString()).properties
    }

    /**
     * Only these four labels map; any other label throws, so callers need to check the label
     * first.
     */
    fun toClipType(eventLabel: EventLabel): PlayerTypes.ClipKind {
        when (eventLabel) {
            EventLabel.MY_CLIPS -> return PlayerTypes.ClipKind.LOCAL_CLIP
            EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS -> return PlayerTypes.ClipKind.HIGHLIGHT_FROM_CLIPS
            EventLabel.PERSONAL_HIGHLIGHT -> return PlayerTypes.ClipKind.HIGHLIGHT_FROM_TAGS
            EventLabel.REMOTE_CLIPS -> return PlayerTypes.ClipKind.CLIP
            else -> throw IllegalStateException("Undefined MPPropertyValue.ClipType; eventLabel = " + eventLabel)
        }
    }

    /**
     * The Mixpanel project token for the environment the API helper points at: production reports
     * to the live project, staging, development and any other environment to the test project.
     */
    fun getToken(context: Context, apiHelper: ApiHelper): String {
        val tokenResId = when (apiHelper.getEnvironment()) {
            EnvironmentType.PRODUCTION -> R.string.mixpanel_token_live
            else -> R.string.mixpanel_token_test
        }
        return context.getString(tokenResId)
    }
}
