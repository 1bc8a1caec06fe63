// Stand-in for com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate (IMA SDK): not served
// by any registry here. A position and duration in milliseconds; -1/-1 means not ready.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }
}
