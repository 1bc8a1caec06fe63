/*
 * Extends the search tabs contract with one lookup that returns events grouped by label for a
 * given search listener.
 */
package com.syvonex.player.ui.search;

import com.syvonex.player.core.presentation.events.SearchListener;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.List;
import java.util.Map;

public interface ClubsSearchListener extends SearchTabsView {
	Map<EventLabel, List<Event>> getEventsByLabel(SearchListener searchListener);
}
