/*
 * Fetches an event count for each of four fixed labels and hands each result to a listener as it
 * arrives. onAttach cancels whatever is still queued, then starts one EventsCounterUseCase per
 * label, queues it and subscribes an inner CounterSubscriber to it. Each subscriber stores its
 * result in countersByLabel under the label and forwards it to the listener. On error it stores a
 * count of 0 for that label instead. Completion removes the request from the queue, which
 * hasPendingRequests checks. onDetach cancels everything, drops the listener and empties the
 * counters.
 */
package com.syvonex.player.core.presentation.events;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.cameras.EventsCounterUseCase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventsCounterPresenter implements Presenter {

    public static final String TAG = "f";

    private final ErrorProcessor scheduler;

    /**
     * Holds the latest counter per label, and getCounters hands out this same map instance rather
     * than a copy.
     */
    private final HashMap<EventLabel, EventsCounter> countersByLabel = new HashMap<>();
    private final EventApi service;
    private final List<EventLabel> labels = new LinkedList<>();
    /**
     * ConcurrentLinkedQueue has a weakly consistent iterator, so cancelAll can walk the queue
     * while subscribers remove entries without a ConcurrentModificationException.
     */
    private final Queue<EventsCounterUseCase> pendingRequests = new ConcurrentLinkedQueue<>();
    private EventsCounterListener listener;
    /**
     * Only the most recently started request is kept here, and cancelAll sets it back to null.
     */
    private EventsCounterUseCase currentRequest;

    public EventsCounterPresenter(EventsCounterListener view, ServiceLocator locator) {
        listener = view;
        String baseUrl = locator.getAuthStorage().getAccessToken();
        service = locator.getApiClientFactory().createService(locator.getApiHelper(), EventApi.class, baseUrl, GsonHolder.INSTANCE.selectGson(false));

        scheduler = locator.getErrorProcessor();
        // The requests are started in this order, one per label.
        labels.add(EventLabel.UPCOMING);
        labels.add(EventLabel.MY_TEAM);
        labels.add(EventLabel.DISCOVER_LIVE_GAMES);
        labels.add(EventLabel.MORE_VIDEOS);
    }

    @Override
    public void onDetach() {
        cancelAll();
        // After this, late callbacks still write into the map but skip notifying, because of the
        // null checks in the subscriber.
        listener = null;
        countersByLabel.clear();
    }

    public HashMap<EventLabel, EventsCounter> getCounters() {
        return countersByLabel;
    }

    public boolean hasPendingRequests() {
        return pendingRequests.size() > 0;
    }

    @Override
    public void onAttach() {
        // Cancelling first means attaching twice does not leave two sets of requests running.
        cancelAll();
        for (EventLabel label : labels) {
            currentRequest = new EventsCounterUseCase(service, label);
            // The request is queued before subscribing, so a completion during subscribe still
            // finds it in the queue to remove.
            pendingRequests.add(currentRequest);
            // The listener captured here is also passed to ErrorSubscriber as its BaseView.
            currentRequest.subscribe(new CounterSubscriber(listener, currentRequest));
        }
    }

    /**
     * Cancels all queued requests and clears the queue.
     */
    private void cancelAll() {
        for (EventsCounterUseCase request : pendingRequests) {
            request.unsubscribe();
        }
        currentRequest = null;
        pendingRequests.clear();
    }

    private final class CounterSubscriber extends ErrorSubscriber<EventsCounter> {
        private final EventsCounterUseCase request;

        @Override
        public void onNext(EventsCounter item) {
            deliver(item);
        }

        CounterSubscriber(BaseView view, EventsCounterUseCase request) {
            super(view, "EventsCounterSubscriber", scheduler);
            this.request = request;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            // Only completion dequeues the request, so hasPendingRequests turns false once every
            // started request has completed.
            pendingRequests.remove(request);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // A failed label is reported with a count of 0, so the view still gets a value for it.
            EventsCounter counter = new EventsCounter(request.eventLabel, 0);
            countersByLabel.put(counter.label, counter);
            if (listener != null) {
                listener.onCounterUpdated(counter);
            }
        }

        public void deliver(EventsCounter item) {
            // Runs the ErrorSubscriber handling first, then records the item under its label,
            // replacing any earlier counter for that label.
            super.onNext(item);
            countersByLabel.put(item.label, item);
            if (listener != null) {
                listener.onCounterUpdated(item);
            }
        }
    }
}
