/*
 * Throttles clicks by time. A click is allowed only when at least timeoutMillis, 300 by default,
 * have passed since the last allowed click, and only allowed clicks restart that window.
 */
package com.syvonex.player.core.util;

import android.util.Log;

public class SingleClickTracker {
    private final String tag = SingleClickTracker.class.getSimpleName();
    private final int maxClicks = -1;
    private int timeoutMillis;
    private volatile long lastClickTime = -1;

    public SingleClickTracker(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public SingleClickTracker() {
        this(300);
    }

    public boolean isClickAllowedNow() {
        return this.isClickAllowed(System.currentTimeMillis());
    }

    /**
     * lastClickTime starts at -1, so the first check passes for any time of timeoutMillis-1 or
     * later. With 300 ms, clicks at 1000, 1200 and 1300 give true, false, true, since the window
     * ends exactly at 1300.
     */
    public boolean isClickAllowed(long currentTimeMillis) {
        if (lastClickTime + timeoutMillis > currentTimeMillis) {
            Log.i(tag, " MultiTouch skipped by SingleClickTracker; TimeOut don't pass currentTimeMillis=" + currentTimeMillis);
            return false;
        }

        Log.i(tag, " MultiTouch allowed currentTimeMillis=" + currentTimeMillis);
        lastClickTime = currentTimeMillis;
        return true;
    }

}
