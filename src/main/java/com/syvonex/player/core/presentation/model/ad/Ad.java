/*
 * Holds an ad's URL and its time offset. PRE_ROLL is offset 0 and POST_ROLL is -1.
 */
package com.syvonex.player.core.presentation.model.ad;

public class Ad {
    public static final long PRE_ROLL = 0;
    public static final long POST_ROLL = -1;

    public final String url;
    public final long timeOffset;
    public Ad(String url, long timeOffset) {
        this.url = url;
        this.timeOffset = timeOffset;
    }
}
