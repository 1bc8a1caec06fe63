/*
 * View callbacks the presenter drives: per-label event lists, suggestion sets and progress hiding,
 * added to the DataView contract.
 */
package com.syvonex.player.core.presentation.events;

import com.syvonex.player.core.presentation.DataView;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.List;
import java.util.Set;

public interface EventsView2<T> extends DataView<T> {
    void showSuggestions(Set<String> in);
    void showEvents(EventLabel label, List<Event> eventList);
    void hideProgress();
}
