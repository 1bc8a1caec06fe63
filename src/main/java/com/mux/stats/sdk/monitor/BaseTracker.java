package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.Event2;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;

/** 
 * All components that track things within a player - playtime, rebuffering,
 * etc extend this class.  This class manages the selective eventing and access
 * to the dispatcher that's needed. 
 */
public class BaseTracker implements EventListener {

    /** Index of this listener */
    private int state;

    /** Used to dispatch events */
    protected Dispatcher dispatcher;

    /** Create a base player listener. */
    public BaseTracker(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public int getIndex() {
        // Holds whatever index setIndex last gave; it starts at 0.
        return state;
    }

    @Override
    public void setIndex(int index) {
        this.state = index;
    }

    /** Player events get handled by components */
    protected void onPlayerEvent(AbstractPlaybackEvent event) {
        // The default ignores every playback event; subclasses override this to react.
        return;
    }

    @Override
    public void handleEvent(Event2 event) {
        // Only playback events reach onPlayerEvent; all other events are dropped unless a subclass
        // overrides handleEvent.
        if (event.isPlaybackEvent()) {
            onPlayerEvent((AbstractPlaybackEvent)event);
        }
    }

    /** Directly forward an event to the dispatcher */
    protected void forward(Event2 event) {
        dispatcher.dispatch(event);
    }

}
