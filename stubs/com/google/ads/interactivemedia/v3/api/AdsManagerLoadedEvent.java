// Stand-in for com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent (IMA SDK): not served by
// any registry here. Never fired by the stand-in loader (it loads no ad).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {

    AdsManager getAdsManager();
}
