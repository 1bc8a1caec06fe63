// Stand-in for com.google.ads.interactivemedia.v3.api.AdErrorEvent (IMA SDK): not served by any
// registry here. The stand-in loader sends one for every ad request.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {

    AdError getError();

    interface AdErrorListener {

        void onAdError(AdErrorEvent event);
    }
}
