/*
 * Drives two EventsPresenter2 loaders, one for the first supplied label and one for the second,
 * and merges their results into a single list for the view. pendingLabels holds the labels whose
 * loader has not reported yet. The inner loaderListener removes each label as its loader reports,
 * and when none remain it joins the stored events in eventLabels order. If the merged list has
 * fewer than 10 events it calls loadLabel to fetch more instead of showing them. firstRequested
 * and secondRequested record which loader has been attached, and reset clears them together with
 * the pending labels and stored events. Everything reaches the view under the first label.
 */
package com.syvonex.player.core.presentation.events;

import android.util.Log;

import com.syvonex.player.core.api.environment.TimeoutHelper;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventsPresenter implements EventsPresenterContract {

    private static final String TAG = "e";

    private final List<EventLabel> eventLabels = new ArrayList<>();
    private boolean firstRequested = false;
    private boolean secondRequested = false;
    private EventsView2<EventLabel> view;
    private EventsPresenter2 firstLoader;
    private EventsPresenter2 secondLoader;
    /**
     * A list rather than a set, so a label added twice needs two reports before it counts as done.
     */
    private List<EventLabel> pendingLabels = new LinkedList<>();
    /**
     * Only non-empty results are stored, so an empty result leaves any earlier list for that label
     * in place.
     */
    private Map<EventLabel, List<Event>> eventsByLabel = new HashMap<>();
    private TimeoutHelper repository;
    private final EventsView2<EventLabel> loaderListener = new EventsView2<EventLabel>() {
        @Override
        public void showData(EventLabel eventLabel) {
            pendingLabels.remove(eventLabel);
            if (pendingLabels.isEmpty()) {
                if (view != null) {
                    view.showData(currentLabel());
                }
            }
        }

        @Override
        public void showEmpty() {
            if (view != null) {
                view.showEmpty();
            }
        }

        @Override
        public void showError(String s) {
            if (view != null) {
                view.showError(s);
            }
        }

        @Override
        public void updateData(EventLabel eventLabel) {
            // Updates for any label other than the first are dropped, because the view only shows
            // the first label.
            if (currentLabel().equals(eventLabel)) {
                if (view != null) {
                    view.updateData(eventLabel);
                }
            }
        }

        @Override
        public void showEvents(EventLabel eventLabel, List<Event> events) {
            if (!events.isEmpty()) {
                eventsByLabel.put(eventLabel, events);
            }
            pendingLabels.remove(eventLabel);
            if (pendingLabels.isEmpty()) {
                List<Event> events1 = new LinkedList<>();
                for (EventLabel evl : eventLabels) {
                    // Labels with no stored list are skipped, so a label whose loader returned
                    // nothing adds no events.
                    if (eventsByLabel.get(evl) != null) {
                        events1.addAll(eventsByLabel.get(evl));
                    }
                }
                // too few events: keep loading further labels before showing anything
                if (events1.size() < 10) {
                    // The first shortfall attaches the second loader through loadLabel's last
                    // branch. For example, 4 events after onAttach with a blank first-label id
                    // leads to secondLoader.onAttach.
                    if (!secondRequested) {
                        loadLabel(null);
                        return;
                    }
                    // Once the second loader has been requested, loading continues only while
                    // either label still yields a non-blank id.
                    String s = pickAvailableUrl(null);
                    if (ValidationUtils.isNotBlank(s)) {
                        loadLabel(null);
                        return;
                    }
                }

                if (view != null) {
                    // An empty merged list is still shown this way, not through showEmpty.
                    view.showLoading2();
                    view.showData(currentLabel());
                    view.showEvents(currentLabel(), events1);
                } else {
                    Log.e(TAG, "Can't display events; view == null");
                }
            }
        }

        @Override
        public void showSuggestions(Set<String> set) {
            if (view != null) {
                view.showSuggestions(set);
            }
        }

        // Loader progress callbacks are ignored here and not forwarded to the view.
        @Override
        public void hideProgress() {

        }

        @Override
        public void showLoading2() {

        }
    };

    public EventsPresenter(EventsView2<EventLabel> view, ServiceLocator locator, EventCache eventCache, List<EventLabel> eventLabels) {
        this.view = view;
        this.eventLabels.addAll(eventLabels);
        repository = locator.getTimeoutHelper();
        // Each loader gets a single-label list, so the label list must hold at least two entries,
        // or get(1) throws IndexOutOfBoundsException.
        firstLoader = new EventsPresenter2(loaderListener, eventCache, Collections.singletonList(eventLabels.get(0)), false, null, locator);
        secondLoader = new EventsPresenter2(loaderListener, eventCache, Collections.singletonList(eventLabels.get(1)), false, null, locator);
    }

    @Override
    public void onDetach() {
        reset();
        // reset runs first so both loaders are detached before the view is dropped, and the
        // listener's null checks cover later callbacks.
        view = null;
    }

    @Override
    public void loadLabel(EventLabel eventLabel) {
        // Both ids are read through firstLoader.
        String label1 = firstLoader.getLabelId(eventLabels.get(0));
        String label2 = firstLoader.getLabelId(eventLabels.get(1));
        // The first label takes precedence, then the second. If neither applies and the second
        // loader was never attached, it is attached and flagged, so the next call can take the
        // second branch.
        if (firstRequested && ValidationUtils.isNotBlank(label1)) {
            pendingLabels.add(eventLabels.get(0));
            firstLoader.loadLabel(eventLabels.get(0));
        } else if (secondRequested && ValidationUtils.isNotBlank(label2)) {
            pendingLabels.add(eventLabels.get(1));
            secondLoader.loadLabel(eventLabels.get(1));
        } else if (!secondRequested) {
            secondRequested = true;
            secondLoader.onAttach();
        }
    }

    /**
     * The argument is ignored. The method returns the first label's id if non-blank, otherwise the
     * second label's id, which may itself be blank.
     */
    public String pickAvailableUrl(EventLabel eventLabel) {
        String label1 = firstLoader.getLabelId(eventLabels.get(0));
        String label2 = firstLoader.getLabelId(eventLabels.get(1));
        if (ValidationUtils.isNotBlank(label1)) {
            return label1;
        } else {
            return label2;
        }
    }

    @Override
    public void onStart() {
        firstLoader.onStart();
        secondLoader.onStart();
    }

    @Override
    public void refreshAll() {
        // After reset the timing kept by TimeoutHelper is reset for all labels, and only the first
        // label is then marked pending and requested.
        reset();
        repository.resetTime(eventLabels);
        pendingLabels.add(eventLabels.get(0));
        firstLoader.onAttach();
    }

    @Override
    public void loadLabelFromCache(EventLabel eventLabel) {
        reset();
        // Every label in the list is marked pending, so showData and showEvents wait for each of
        // them.
        for (EventLabel evl : eventLabels) {
            pendingLabels.add(evl);
        }
        firstLoader.loadLabelFromCache(eventLabels.get(0));
        secondLoader.loadLabelFromCache(eventLabels.get(1));
    }

    @Override
    public void onStop() {
        firstLoader.onStop();
        secondLoader.onStop();
    }

    @Override
    public void onAttach() {
        // pendingLabels is empty after reset, so the first loader's showEvents merges and displays
        // right after its own report.
        reset();
        firstLoader.onAttach();
        firstRequested = true;
    }

    private EventLabel currentLabel() {
        return eventLabels.get(0);
    }

    /**
     * Detaching both loaders and clearing the flags returns the presenter to its unrequested state
     * before any new load.
     */
    private void reset() {
        pendingLabels.clear();
        eventsByLabel.clear();
        firstLoader.onDetach();
        secondLoader.onDetach();
        firstRequested = false;
        secondRequested = false;
    }
}
