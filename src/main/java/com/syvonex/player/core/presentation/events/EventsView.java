/*
 * View callbacks for opening an event's details and for showing a single event under a given
 * label.
 */
package com.syvonex.player.core.presentation.events;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

public interface EventsView extends BaseView {

    void showEventDetails(Event event);

    void showEvent(Event event, EventLabel eventLabel);
}
