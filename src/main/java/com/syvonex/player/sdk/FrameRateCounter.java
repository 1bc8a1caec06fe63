package com.syvonex.player.sdk;

import android.os.SystemClock;

/**
 * Counts ticks and reports how many arrived in each window of one second.
 */
class FrameRateCounter {

    interface Listener {
        void onCount(int count);
    }

    private Listener listener;
    private int count;
    /**
     * 0 until the first tick, which opens the first window.
     */
    private long windowStartMs;

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Counts one tick. Once a second has passed since the window opened, the count is reported and
     * a new window opens with this tick's time.
     */
    void tick() {
        long now = SystemClock.elapsedRealtime();
        if (windowStartMs == 0) {
            windowStartMs = now;
        }
        count++;
        if (now - windowStartMs >= 1000) {
            if (listener != null) {
                listener.onCount(count);
            }
            count = 0;
            windowStartMs = now;
        }
    }
}
