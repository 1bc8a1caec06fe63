package com.syvonex.player.core.presentation.model.event;

import com.syvonex.player.core.presentation.model.EventLabel;

/**
 * How many events the server reports for one label.
 */
public class EventsCounter {

    public final EventLabel label;
    public final int eventsCount;

    public EventsCounter(EventLabel label, int eventsCount) {
        this.label = label;
        this.eventsCount = eventsCount;
    }
}
