/*
 * Ties endless scrolling for one event label to the presenter. Whenever EndlessScrollListener asks
 * for more items, it has the presenter load that label again and ignores the page number it is
 * given.
 */
package com.syvonex.player.ui.feed;

import com.syvonex.player.core.presentation.events.EventsPresenterContract;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.ui.sport.EndlessScrollListener;

public class EventLabelListener extends EndlessScrollListener {

    private final EventLabel label;
    private final EventsPresenterContract listener;

    public EventLabelListener(EventsPresenterContract listener, EventLabel label) {
        this.listener = listener;
        this.label = label;
    }

    @Override
    public void onLoadMore(int page) {
        listener.loadLabel(label);
    }
}
