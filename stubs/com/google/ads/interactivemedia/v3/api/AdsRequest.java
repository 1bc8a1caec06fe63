// Stand-in for com.google.ads.interactivemedia.v3.api.AdsRequest (IMA SDK): not served by any registry
// here. The stand-in loader answers any request with "no ad", so nothing is kept.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public interface AdsRequest {

    void setAdTagUrl(String adTagUrl);

    void setAdDisplayContainer(AdDisplayContainer container);

    void setContentProgressProvider(ContentProgressProvider provider);
}
