// Stand-in for com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer (IMA SDK): not served by any
// registry here. The app implements it; the stand-in SDK never drives it (it loads no ad).
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    interface VideoAdPlayerCallback {

        void onError();

        void onEnded();
    }
}
