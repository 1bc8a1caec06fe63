/*
 * Estimates rebuffering by comparing how far the view's user time moves against the player's
 * source time across internal heartbeats. onHeartbeat keeps a snapshot and flags a stall when user
 * time gets 1000 ms or more past the saved playhead. Seeking, heartbeat end, leaving playback or a
 * source change go through handleRebufferTick, which ends a stall or infers a missed one and then
 * drops the snapshot. Results go out as rebuffer start/end events and ViewMetricEvents.
 */
package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.ViewMetricEvent;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;
import com.mux.stats.sdk.event.type.RebufferEndEvent;
import com.mux.stats.sdk.event.type.RebufferStartEvent;

/**
 * This component estimates the amount of rebuffering that a user will experience
 */
public class RebufferTracker extends AdStateTracker {

        /** If the player is currently seeking */
        private boolean seeking;

        /** If the user is currently stalled because of rebuffering */
        private boolean stalled;

        /** If the user is currently playing */ 
        private boolean playing;

        /**
         * Snapshot taken by saveState and cleared together by handleRebufferTick; startTime also
         * advances to each steady heartbeat's user time, while lastPlayhead and lastSource stay at
         * the snapshot.
         */
        private Long startTime;
        private Long lastSource;
        private Long lastPlayhead;

        /** Number of rebuffer events */
    private int rebufferCount;

    /** Time that has been spent rebuffering */
    private long totalRebufferTime;

    /** Rebuffer count divided by watch time */ 
    private double rebufferFrequency;

    /** Time spent rebuffering divided by watch time */
    private double rebufferPercentage;



    /** Create an object that can calculate estimated rebuffering */
    public RebufferTracker(Dispatcher dispatcher) {
        super(dispatcher);
        this.seeking = false;
        this.stalled = false;
        this.playing = false;

        this.startTime = null;
        this.lastSource = null;
        this.lastPlayhead = null;

        this.rebufferCount = 0;
        this.totalRebufferTime = 0;
        this.rebufferFrequency = 0;
        this.rebufferPercentage = 0;
    }

    private long readTime(ExtraData data) {
        return data.getUserTime(); 
    }

    private long toPrimitive(Long value) {
        return value;
    }

    /**
     * Closes an ongoing stall: the time since startTime, the previous heartbeat's user time, is
     * added to the total before the end event goes out with the current view data.
     */
    private void emitRebuffer(AbstractPlaybackEvent event, long playhead) {
        stalled = false;
        accumulateRebuffer(event, playhead - startTime);
        RebufferEndEvent end = new RebufferEndEvent(event.getPlayer());
        end.setViewData(event.getViewData());
        forward(end);
    }

    /**
     * Stores nothing unless all three values are present, so a partial snapshot never replaces the
     * previous one; start and playhead both come from the view's user time.
     */
    private void saveState(AbstractPlaybackEvent event) {
        Long startTime = event.getViewData().getUserTime();
        Long source = event.getPlayer().getSourceTime(); 
        Long playhead = event.getViewData().getUserTime();
        if (startTime != null && source != null && playhead != null) {
            this.startTime = startTime;
            this.lastSource = source;
            this.lastPlayhead = playhead;
        }
    }

    /**
     * Metrics go out when the increment is positive, or when watch time is known and at least one
     * rebuffer was counted. For example, 2 rebuffers totalling 3000 ms over a watch time of 60000
     * give a frequency of 2/60000 and a percentage of 0.05.
     */
    private void accumulateRebuffer(AbstractPlaybackEvent event, long timeIncrement) {
        boolean updateView = false;

        // Accumulate total time
        if (timeIncrement > 0) {
            this.totalRebufferTime += timeIncrement;
            updateView = true;
        }

        // Update rebuffer frequency
        if (event.getViewData().getWatchTime() != null && this.rebufferCount > 0) {
            this.rebufferFrequency = this.rebufferCount / (double)(event.getViewData().getWatchTime());
            this.rebufferPercentage = this.totalRebufferTime / (double)(event.getViewData().getWatchTime());
            updateView = true;
        }

        // Emit update
        if (updateView) {
            ExtraData view = new ExtraData();
            view.setRecommendationCount(this.rebufferCount);
            view.setRebufferDuration(this.totalRebufferTime);
            view.setRefreshQuality(this.rebufferFrequency);
            view.setRepeatRate(this.rebufferPercentage);
            forward(new ViewMetricEvent(view));
        }

    }

    private boolean hasState() {
        return this.startTime != null && this.lastSource != null && this.lastPlayhead != null;
    }



    /**
     * Ignores heartbeats lacking user or source time. While seeking, in an ad break per the
     * inherited flag, or not playing, the heartbeat closes out state instead of measuring; with no
     * snapshot, it reports current metrics and takes one.
     */
    private void onHeartbeat(AbstractPlaybackEvent event) {
        Long newTime = event.getViewData().getUserTime();
        Long newSource = event.getPlayer().getSourceTime(); 
        if (newTime == null || newSource == null) {
            return;
            
        } else if (this.seeking || this.adBreakActive || !this.playing) {
            handleRebufferTick(event);
            
        } else if (this.startTime == null) {
            accumulateRebuffer(event, 0);
            this.saveState(event); // Startup logic here
            return;
            
        } else {
            long newPlayhead = readTime(event.getViewData());
            
            // Same source: lastPlayhead is not moved here, so timeDiff grows from the snapshot.
            // With lastPlayhead 5000, a heartbeat at 6200 gives 1200, which starts a stall and
            // counts it once; later heartbeats in the stall add the time since the previous
            // heartbeat.
            if (this.lastSource == null || this.lastSource.equals(newSource)) {
                if (!hasState()) return;
                long timeDiff = newPlayhead - this.lastPlayhead;
                
                if (timeDiff >= 1000) {
                    if (!this.stalled) {
                        this.stalled = true;
                        this.rebufferCount++;
                        accumulateRebuffer(event, timeDiff);
                        
                        RebufferStartEvent start = new RebufferStartEvent(event.getPlayer());
                        start.setViewData(event.getViewData());
                        forward(start);

                    } else {
                        accumulateRebuffer(event, newPlayhead - this.startTime); // No change in playhead
                    }
                } 

                this.startTime = newPlayhead;

            } else {
                // The source changed: close out the current state and start over
                handleRebufferTick(event);
                this.saveState(event);
            }

        }
    }

    /**
     * Runs when measurement stops. A pending stall is ended. Otherwise, given a full snapshot and
     * a known source time, user time that ran more than 100 ms ahead of source time while the
     * source advanced is reported as a rebuffer that went unnoticed.
     */
    private void handleRebufferTick(AbstractPlaybackEvent event) {
        if (event.getViewData().getUserTime() != null) { 
            // Store the playhead time
            long playhead = readTime(event.getViewData());
            if (this.stalled) {
                // handle rebuffer
                emitRebuffer(event, playhead);
                
            } else if (this.startTime != null) {
                Long source = event.getPlayer().getSourceTime();
 
                if (source != null) {
                    if (!hasState()) return;
                    long sourceDiff = toPrimitive(source) - this.lastSource;
                    // For example, with a snapshot playhead of 10000 and source of 4000, and now
                    // 13000 and 6500: sourceDiff is 2500 and timeDiff is 500, so a 500 ms rebuffer
                    // is recorded with a start at 12500 and an end at 13000.
                    long timeDiff = playhead - this.lastPlayhead - sourceDiff;
                        
                    if ((sourceDiff > 0) && (timeDiff > 100)) {
                        this.rebufferCount++;
                        accumulateRebuffer(event, timeDiff);
                        ExtraData override = new ExtraData();
                        override.merge(event.getViewData());

                        // Emit the missed time as a rebuffer start and end
                        override.setUserTime(playhead - timeDiff);
                        RebufferStartEvent insertionStart = new RebufferStartEvent(event.getPlayer());
                        insertionStart.setViewData(override); 
                        forward(insertionStart);
                        override.setUserTime(playhead);
                        RebufferEndEvent insertionEnd = new RebufferEndEvent(event.getPlayer());
                        insertionEnd.setViewData(override);
                        forward(insertionEnd);

                    } else {
                        accumulateRebuffer(event, 0);
                    }
                } 

            } else {
                accumulateRebuffer(event, 0);
            }

        }

        // Dropping the snapshot makes the next steady heartbeat start over through saveState
        // rather than measure across the gap.
        this.startTime = null;
        this.lastPlayhead = null;
        this.lastSource = null;
    }

    /**
     * Seeking starts once per seek and closes out state; seeked and playing only update flags;
     * heartbeat end clears playing and closes out state; other types are ignored.
     */
    @Override
    protected void onPlayerEvent(AbstractPlaybackEvent event) {
        // get the tag for the event
        String tag = event.getType();

        // perform necessary logic
        if (tag == "internalseeking") {
            if (this.seeking) return;
            this.seeking = true;

        } else if (tag == "seeked") {
            this.seeking = false;
            return; // No Stats update upon seeked

        } else if (tag == "playing") {
            this.playing = true;
            return; // No Stats update upon playing

        } else if (tag == "internalheartbeat") {
            onHeartbeat(event);
            return; // No Stats update upon heartbeat

        } else if (tag == "internalheartbeatend") {
            this.playing = false;
            // Fall through to the rebuffer update

        } else {
            return;
        }
        
        handleRebufferTick(event);
    }

}
