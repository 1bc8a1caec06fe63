// Stand-in for com.google.ads.interactivemedia.v3.api.AdDisplayContainer (IMA SDK, 3.x shape with
// setPlayer): not served by any registry here. The stand-in shows no ad, so nothing is kept.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {

    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
