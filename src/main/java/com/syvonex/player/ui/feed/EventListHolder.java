/*
 * Holds the events shown for one label, a loading flag, and a fixed number of extra rows that
 * getItemCount adds on top of the events.
 */
package com.syvonex.player.ui.feed;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.ArrayList;
import java.util.List;

class EventListHolder {

    private List<Event> events;
    private boolean loading;

    private final EventLabel label;

    final int extraItemCount;

    /**
     * The events are copied into a fresh ArrayList, so later changes to the caller's list are not
     * seen here. A null list throws in addAll.
     */
    EventListHolder(List<Event> events, EventLabel label, int extraItemCount) {
        this.events = new ArrayList<>();
        this.events.addAll(events);

        this.label = label;
        this.extraItemCount = extraItemCount;
    }

    EventListHolder(List<Event> events, EventLabel label) {
        // Defaults to one extra item, so an empty event list still reports an item count of 1.
        this(events, label, 1);
    }

    public EventLabel getLabel() {
        return label;
    }

    public int getItemCount() {
        return events.size() + extraItemCount;
    }

    @Override
    public String toString() {
        return "ListObject{" +
                "eventList=" + (events == null ? "NULL" : events.size()) +
                ", label=" + label +
                ", isLoading=" + loading +
                '}';
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    List<Event> getEvents() {
        return events;
    }

    boolean isLoading() {
        return loading;
    }

    /**
     * Setter method for Events.
     *
     * @param events List.
     */
    public void setEvents(List<Event> events) {
        // A null list becomes an empty one, so getItemCount never fails. Unlike the constructor, a
        // non-null list is kept by reference, so the caller's later edits show through.
        if (events == null) {
            this.events = new ArrayList<>();
            return;
        }

        this.events = events;
    }
}
