// Stand-in for com.google.ads.interactivemedia.v3.api.AdEvent (IMA SDK): not served by any registry
// here. Never fired by the stand-in (no ad is loaded).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    AdEventType getType();

    interface AdEventListener {

        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        CLICKED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        LOADED,
        ALL_ADS_COMPLETED
    }
}
