// Stand-in for com.google.ads.interactivemedia.v3.api.AdsLoader (IMA SDK): not served by any registry
// here. ImaSdkFactory's loader answers every request with an AdErrorEvent (no ad is loaded).
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    void contentComplete();

    void requestAds(AdsRequest request);

    interface AdsLoadedListener {

        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
