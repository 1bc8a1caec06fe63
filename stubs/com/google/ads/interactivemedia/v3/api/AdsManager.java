// Stand-in for com.google.ads.interactivemedia.v3.api.AdsManager (IMA SDK): not served by any registry
// here. No instance exists, as the stand-in loader loads no ad.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

    void init();

    void start();

    void destroy();

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);
}
