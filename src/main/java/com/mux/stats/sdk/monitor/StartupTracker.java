package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.ViewMetricEvent;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;

/**
 * Standard startup timer.  It listens for the initial `play`, then reports
 * startup on `playing` or on ad playback events.  
 */
public class StartupTracker extends BaseTracker {

    /* Millis. Time at which startup was reported */
    private long firstFrameTime;

    /* Millis. Time of the initial `play` */
    private long playTime;

    /* The current spot in the listener state machine */
    private int startupPhase; // 0 is BEFORE, 1 is PLAY, 2 is 1ST FRAME, 3 AD BREAK, 4 AD PLAY, 5 AD 1ST FRAME 

    /** Create a listener that tracks startup */
    public StartupTracker(Dispatcher dispatcher) {
        super(dispatcher);
        this.startupPhase = 0;
    }

    /**
     * Time to first frame is measured from the recorded play, e.g. play at 2000 and playing at
     * 3500 give 1500. Without a prior play, playTime is still 0, so the raw time is reported.
     */
    private void reportStartup(long playingTime) {
        this.firstFrameTime = playingTime;
        ExtraData render = new ExtraData();
        render.setTimeToFirstFrame(this.firstFrameTime - this.playTime);
        ViewMetricEvent event = new ViewMetricEvent(render);
        dispatcher.dispatch(event);
    }

    @Override
    protected void onPlayerEvent(AbstractPlaybackEvent event) {
        switch (event.getType()) {
            case "play": 
                // The start is recorded only in phase 0; later plays are ignored.
                if (this.startupPhase < 1) {
                    this.startupPhase = 1;
                    this.playTime = event.getViewData().getUserTime();
                }

                break;

            case "playing":
                // Each case fires only while the phase is below its own number, so startup can be
                // reported again as the phase climbs: adbreakstart then adplay both report, while
                // playing after an ad phase reports nothing.
                if (this.startupPhase < 2) {
                    this.startupPhase = 2;
                    reportStartup(event.getViewData().getUserTime());
                }

                break;

            // Startup due to ad playback
            case "adbreakstart":
                if (this.startupPhase < 3) {
                    this.startupPhase = 3;
                    reportStartup(event.getViewData().getUserTime());
                }

                break;

            case "adplay":
                if (this.startupPhase < 4) {
                    this.startupPhase = 4;
                    reportStartup(event.getViewData().getUserTime());
                }

                break;

            case "adplaying":
                if (this.startupPhase < 5) {
                    this.startupPhase = 5;
                    reportStartup(event.getViewData().getUserTime());
                }

                break;
        }
    }

}
