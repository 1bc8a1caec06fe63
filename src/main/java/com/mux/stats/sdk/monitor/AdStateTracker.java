/*
 * Keeps an ad break flag for subclasses to read: an adbreakstart event sets it, and play, playing,
 * internalseeking or viewend clears it.
 */
package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;

public class AdStateTracker extends BaseTracker {

    protected boolean adBreakActive;

    public AdStateTracker(Dispatcher dispatcher) {
        super(dispatcher);
        adBreakActive = false;
    }

    @Override
    protected void onPlayerEvent(AbstractPlaybackEvent event) {
        // Any other event type leaves the flag as it is.
        switch (event.getType()) {
            case "play":
            case "playing":
            case "internalseeking":
            case "viewend":
                adBreakActive = false;
                break;

            case "adbreakstart":
                adBreakActive = true;
                break;
        }
    }

}
