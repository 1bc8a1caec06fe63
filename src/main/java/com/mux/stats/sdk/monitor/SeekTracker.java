/*
 * Times seeks from the view's user time. The first internalseeking of a seek forwards a
 * SeekingEvent, and seeked closes the seek, forwarding a ViewMetricEvent with the running seek
 * count, total seek time and longest seek.
 */
package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.ViewMetricEvent;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;
import com.mux.stats.sdk.event.type.SeekingEvent;

/** 
 * This class monitors seek operations 
 */
public class SeekTracker extends BaseTracker {

    /* Time millis when the operation began */
    private long seekStart;

    /** Turn to `true` when a seek is shown **/
    private boolean seekActive;

    /** Number of seek operations */
    private int seekCount;

    /** Time that has been spent seeking */
    private long totalSeekTime;

    /** Time of longest individual seek operation */
    private long maxSeekTime;

    public SeekTracker(Dispatcher dispatcher) {
        super(dispatcher);

        this.seekStart = 0;
        this.seekActive = false;

        this.seekCount = 0;
        this.totalSeekTime = 0;
        this.maxSeekTime = 0;
    }

    /**
     * A seekStart of 0 means no seek is open, so a seeked without a prior internalseeking only
     * resets state. With a seekStart of 2000 and a time of 3500, 1500 ms is added to the total and
     * becomes the maximum if it is larger.
     */
    private void endSeek(Long time) {
        if (this.seekStart > 0) {
            this.seekCount++;
            
            long seekTime = 
                    time - this.seekStart;
            
            this.totalSeekTime += seekTime;
            
            if (seekTime > this.maxSeekTime) {
                this.maxSeekTime = seekTime;
            }

            ExtraData render = new ExtraData();
            render.setSkipCount(this.seekCount);
            render.setSkipDuration(this.totalSeekTime);
            render.setMaxSkipTime(this.maxSeekTime);

            forward(new ViewMetricEvent(render));

        }

        this.seekActive = false;
        this.seekStart = 0;
    }

    private void beginSeek(Long time, AbstractPlaybackEvent event) {
        if (!this.seekActive) {
            this.seekActive = true;

            SeekingEvent seecking = new SeekingEvent(event.getPlayer());
            seecking.setViewData(event.getViewData());
            forward(seecking);
        }

            
        // Updated on every internalseeking, even repeats within one seek, so the duration runs
        // from the latest one; the SeekingEvent above is forwarded only once per seek.
        this.seekStart = time;
    }


    @Override
    protected void onPlayerEvent(AbstractPlaybackEvent event) {
        String tag = event.getType();

        if (tag == "internalseeking") {
            this.beginSeek(event.getViewData().getUserTime(), event);
            
        } else if (tag == "seeked") {
            this.endSeek(event.getViewData().getUserTime());
        }
    }

}
