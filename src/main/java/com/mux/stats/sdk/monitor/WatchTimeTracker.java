package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.ViewMetricEvent;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;

/**
 * A WatchTimeTracker sums the time between internal heartbeats.
 * It's an approximation for how long something was in front of users' eyes.
 */
public class WatchTimeTracker extends BaseTracker {

    private long lastHeartbeat;
    private long watchTime;

    /** Create a new tracker for the amount of time video is spent in front of viewers */
    public WatchTimeTracker(Dispatcher dispatcher) {
        super(dispatcher);
        this.lastHeartbeat = 0;
        this.watchTime = 0;
    }

    /**
     * A lastHeartbeat of 0 means no previous heartbeat, so the first one after start or after an
     * end adds nothing. E.g. heartbeats at 10000 and 12500 add 2500.
     */
    private void accumulateWatch(long time) {
        if (lastHeartbeat > 0) {
            this.watchTime += (time - lastHeartbeat);
            ExtraData render = new ExtraData();
            render.setWatchTime(this.watchTime);
            forward(new ViewMetricEvent(render));
        }
    }

    /** Handle any incoming event */
    @Override
    protected void onPlayerEvent(AbstractPlaybackEvent event) {
        // get the tag for the event
        String tag = event.getType();
        long time = 0;

        // watch time handling
        if (tag == "internalheartbeat") {
            time = event.getViewData().getUserTime();
            accumulateWatch(time);

        } else if (tag == "internalheartbeatend") {
            accumulateWatch(event.getViewData().getUserTime());
            // Resetting the reference keeps the gap until the next heartbeat out of the total.
            time = 0;

        } else {
            return;
        }

        // Reached only for heartbeat events; every other type returns above.
        lastHeartbeat = time;
    }

}
