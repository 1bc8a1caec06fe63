/*
 * Turns internal heartbeat playback events into forwarded HeartbeatEvents spaced more than 10000
 * ms apart by the Clock's millisecond time. View events record the current time as the reference
 * point. Playback events switch heartbeating on or off, and while it is on, a heartbeat carrying
 * the event's player data is forwarded once the interval has passed.
 */
package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.data.PlayerData2;
import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.Event2;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;
import com.mux.stats.sdk.event.type.HeartbeatEvent;
import com.mux.stats.sdk.util.Clock;

/**
 * A PlayTimeTracker emits a heartbeat event at most every 10 seconds
 * while internal heartbeats are active.
 */
public class PlayTimeTracker extends BaseTracker implements ViewListener {

    private long lastTime;

    private boolean inHeartbeat;

    private Clock clock;

    /** Create a new play time tracker */
    public PlayTimeTracker(Dispatcher dispatcher) {
        super(dispatcher);
        this.lastTime = 0;
        this.inHeartbeat = false;
        this.clock = new Clock();
    }

    /** Handle any incoming event */
    @Override
    public void handleEvent(Event2 event) {
        if (event.isViewEvent()) {
            this.lastTime = getCurrentTime();

        } else if (event.isPlaybackEvent()) {

            if (event.getType() == "internalheartbeat") {
                // Starting a new heartbeat run zeroes the reference, so the lastTime > 0 check
                // below holds off emission until a view event stamps the time again.
                if (!inHeartbeat) lastTime = 0;
                inHeartbeat = true;

            } else if (event.getType() == "internalheartbeatend") {
                inHeartbeat = false;
            }


            if (inHeartbeat 
            && lastTime > 0 && lastTime + 10000 < getCurrentTime()) {
                lastTime = getCurrentTime();
                PlayerData2 data = ((AbstractPlaybackEvent)event).getPlayer();
                forward(new HeartbeatEvent(data));
            }
        }
    }

    /** Return the current time, in milliseconds */
    public long getCurrentTime() {
        return clock.nowMillis();
    }

}
