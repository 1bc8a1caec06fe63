/*
 * Builds Mixpanel event property objects and sends named events to a MixpanelAPI instance, logging
 * each call under TAG. A PropertiesBuilder fills one JSONObject under fixed keys, and its build
 * result is what trackEvent is given. Stream types are turned into short display labels before
 * being stored.
 */
package com.syvonex.player.sdk;

import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Wrapper for JSON properties creation and event reporting
 */
class AnalyticsUtils {
    public static final String TAG = "k";

    /**
     * @param type - syvonex stream
     * @return string that is comfortable to see in Analytical systems
     */
    public static String streamTypeLabel(StreamType type) {
        // Starts as "Undefined" because the switch has no HIGHLIGHT case, so HIGHLIGHT returns
        // "Undefined". A null type throws NullPointerException when the switch runs.
        String streamType = "Undefined";
        switch(type) {
            case HD:
                streamType = "HD";
                break;
            case PANORAMIC:
                streamType = "Pano";
                break;
        }
        return streamType;
    }

    /**
     * Apply given properties for event tracking in the Mixpanel
     *
     * @param analytics application analytics
     * @param event event name
     */
    public static void trackEvent(MixpanelAPI analytics, String event, JSONObject properties) {

        Log.d(TAG, "Track: event:" + event + ". Properties: " + (properties == null ? "NULL" :
                properties.toString()));

        // With no properties the one-argument track is used, so the event is sent without a
        // property object.
        if (properties == null)
            analytics.track(event); // No properties
        else
            analytics.track(event, properties);
    }


    /**
     * Encapsulates json properties
     */
    public static final class PropertiesBuilder {
        /**
         * One object for the builder's whole life. build returns this same reference, not a copy,
         * so setter calls made after build still change the returned object. Calling a setter
         * twice replaces the earlier value under that key.
         */
        private final JSONObject properties = new JSONObject();

        public JSONObject build() {
            return properties;
        }

        public PropertiesBuilder setDurationSeconds(long durationSeconds) {
            try {
                properties.put("Seconds", durationSeconds);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed put is only logged, and the builder is still returned, so the chain
                // goes on without that key.
                Log.e(TAG, "Cant create property for Mixpanel for duration:" + durationSeconds);
            }
            return this;
        }

        public PropertiesBuilder setMotionEnabled(boolean isMotionEnabled) {
            try {
                properties.put("MotionEnabled", isMotionEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel. motionEnabled:" + isMotionEnabled);
            }
            return this;
        }
        public PropertiesBuilder setStreamType(StreamType streamType) {
            try {
                // Stores the label from streamTypeLabel, for example "Pano" for PANORAMIC, rather
                // than the enum name.
                properties.put("StreamType", streamTypeLabel(streamType));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for mode:" + streamType.name());
            }
            return this;
        }

        public PropertiesBuilder setVideoType(String videoType) {
            try {
                // Under JSONObject.put, a null videoType removes any existing "VideoType" key
                // instead of storing a value.
                properties.put("VideoType", videoType);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for videoType:" + videoType);
            }
            return this;
        }
    }
}
