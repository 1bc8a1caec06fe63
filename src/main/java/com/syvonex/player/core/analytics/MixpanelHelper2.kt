/*
 * Helpers for Mixpanel tracking: track sends an event with or without a property object,
 * MixpanelEventBuilder collects properties into one JSONObject through chained put calls, and
 * resolveStreamType turns the SDK stream type into the label used in analytics. Callers read a
 * builder's properties object directly once it is filled and pass it to track. Put failures never
 * abort a chain; they are logged and, when a reporter was given, reported.
 */
package com.syvonex.player.core.analytics

import android.util.Log
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.sdk.StreamType
import org.json.JSONException
import org.json.JSONObject

object MixpanelHelper2 {

    /**
     * A null properties object selects the single-argument track overload instead of sending an
     * empty object.
     */
    fun track(api: MixpanelAPI, event: String, properties: JSONObject?) {
        Log.d("MixPanelHelper", "Track: event:$event. Properties: ${properties?.toString() ?: "NULL"}")
        if (properties == null) {
            api.track(event)
        } else {
            api.track(event, properties)
        }
    }

    /**
     * Each put returns the same builder, so calls chain, and a later put with the same key
     * replaces the earlier value.
     */
    class MixpanelEventBuilder(private val errorReporter: ExceptionLogger? = null) {
        val properties = JSONObject()

        fun putSeconds(seconds: Long): MixpanelEventBuilder {
            try {
                properties.put("Seconds", seconds)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for duration:$seconds"
                errorReporter?.reportException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun putEventName(eventName: String): MixpanelEventBuilder {
            try {
                properties.put("EventName", eventName)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for eventName:$eventName"
                errorReporter?.reportException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun putMainBackendId(mainBackendId: String?): MixpanelEventBuilder {
            try {
                // With org.json, putting a null value removes MainBackendId rather than storing
                // null.
                properties.put("MainBackendId", mainBackendId)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for mainBackendId:$mainBackendId"
                errorReporter?.reportException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun put(property: String, eventName: String): MixpanelEventBuilder {
            try {
                properties.put(property, eventName)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for eventName:$eventName"
                errorReporter?.reportException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        /**
         * Keys are copied one at a time, so a failing key is reported with its own exception and
         * the remaining keys are still copied. A null argument leaves the builder unchanged.
         */
        fun putAll(jsonObject: JSONObject?): MixpanelEventBuilder {
            jsonObject ?: return this
            for (key in jsonObject.keys()) {
                try {
                    properties.put(key, jsonObject.opt(key))
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                    errorReporter?.reportException(ex)
                }
            }
            return this
        }

        fun putVideoType(videoType: String): MixpanelEventBuilder {
            try {
                properties.put("VideoType", videoType)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for videoType:$videoType"
                errorReporter?.reportException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }
    }

    /**
     * Passes no reporter, so a null playMode returns Undefined without reporting anything.
     */
    fun getStreamType(playMode: StreamType?) = resolveStreamType(playMode, null)

    /**
     * Example: PANORAMIC gives Pano and HIGHLIGHT gives Highlights. Only a null playMode yields
     * Undefined, since the also block runs only when the left side of the elvis is null.
     */
    fun resolveStreamType(playMode: StreamType?, errorReporter: ExceptionLogger? = null): String =
         playMode?.let {
            when (playMode) {
                    StreamType.HD -> PlayerTypes.StreamType.HD.toString()
                    StreamType.PANORAMIC -> PlayerTypes.StreamType.PANO.toString()
                    StreamType.HIGHLIGHT -> PlayerTypes.StreamType.HIGHLIGHT.toString()
            }
        } ?: "Undefined".also {
        errorReporter?.logException(IllegalStateException("Can't detect StreamType. PlayMode = $playMode"))
    }
}
