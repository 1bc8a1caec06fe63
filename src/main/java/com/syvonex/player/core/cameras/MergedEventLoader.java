/*
 * Combines one LabelEventLoader per label into a single observable that emits one list with the
 * events of all labels, sorted by start date. The per-label observables are merged, so their lists
 * arrive in the order they finish. collect appends each list into one LinkedList, which is emitted
 * after every source completes. The sort order comes from the first label only: newest first for
 * favorite, downloaded and team-video labels, earliest first for upcoming labels. Any other first
 * label makes the stream end with an error.
 */
package com.syvonex.player.core.cameras;

import android.util.Log;

import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.subscriber.UseCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.Observable;

public class MergedEventLoader extends UseCase {

    private static final String TAG = "g";

    private final ServiceLocator session;
    private final List<EventLabel> labels;
    /**
     * Rebuilt on each buildObservable call; merge is given a copy of the list.
     */
    private final List<Observable<List<Event>>> observables = new ArrayList<>();

    private final String ownerId;
    private final String matchId;

    public MergedEventLoader(List<EventLabel> labels, ServiceLocator session, String ownerId, String matchId) {
        super(rx.schedulers.Schedulers.io(), rx.android.schedulers.AndroidSchedulers.mainThread());

        this.session = session;
        this.ownerId = ownerId;
        this.matchId = matchId;

        this.labels = labels;
    }

    @Override
    public Observable<List<Event>> buildObservable() {

        // Cleared first so repeated calls do not pile up observables from earlier builds.
        observables.clear();
        for (EventLabel label : labels) {
            // Each loader's observable is deferred, so nothing loads until the merged result is
            // subscribed.
            LabelEventLoader action = new LabelEventLoader(label, session, ownerId, matchId);
            observables.add(action.buildObservable());
        }

        return Observable.merge(new ArrayList<>(observables))
                .collect(new Func0<List<Event>>() {
                    @Override
                    public List<Event> call() {
                        Log.d(TAG, "Thread = " + Thread.currentThread().getId() + " new Func0<List<Event>>() ");
                        // A fresh accumulator for each subscription.
                        return new LinkedList<>();
                    }
                }, new Action2<List<Event>, List<Event>>() {
                    @Override
                    public void call(List<Event> events, List<Event> events2) {
                        Log.d(TAG, "Thread = " + Thread.currentThread().getId() + " events = " + events.size() + " events2 = " + events2.size() + " Action2");
                        events.addAll(events2);
                    }
                })
                .doOnNext(new Action1<List<Event>>() {
                    @Override
                    public void call(List<Event> events) {
                        Log.d(TAG, "Thread = " + Thread.currentThread().getId() + " events = " + events.size() + " doOnNext");
                        // Needs at least one label; the first label alone decides the sort order
                        // for the combined list.
                        EventLabel eventLabel = labels.get(0);
                        if (eventLabel.equals(EventLabel.FAVORITE) || eventLabel.equals(EventLabel.DOWNLOADED_VIDEOS)
                                || EventCache.isTeamVideoLabel(eventLabel)) {
                            // Newest first
                            Collections.sort(events, new Comparator<Event>() {
                                @Override
                                public int compare(Event o1, Event o2) {
                                    // compareTo with its arguments reversed gives descending start
                                    // dates.
                                    return o2.getStartDate().compareTo(o1.getStartDate());
                                }
                            });
                        } else {
                            if (EventCache.isUpcomingLabel(eventLabel)) {
                                // Earliest first
                                Collections.sort(events, new Comparator<Event>() {
                                    @Override
                                    public int compare(Event o1, Event o2) {
                                        return o1.getStartDate().compareTo(o2.getStartDate());
                                    }
                                });
                            } else {
                                // Thrown inside doOnNext, so the subscriber receives it through
                                // onError.
                                throw new IllegalStateException("Please specify sort options");
                            }
                        }
                    }
                });
    }
}
