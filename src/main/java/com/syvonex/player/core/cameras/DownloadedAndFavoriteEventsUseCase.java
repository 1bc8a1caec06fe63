/*
 * Builds one list of events from the downloaded and favorite labels. The constructor fixes the two
 * labels, and each buildObservable call creates a LabelEventLoader per label, merges their
 * emissions and collects them into a map keyed by label. The map step uses the favorite list as
 * the base, appends downloaded events it lacks and copies a non-zero download id onto favorites
 * already present. The last step sorts the result by start date, latest first.
 */
package com.syvonex.player.core.cameras;

import android.util.Log;

import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.subscriber.UseCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads downloaded and favorite events at the same time and then returns one merged list.
 */

public class DownloadedAndFavoriteEventsUseCase extends UseCase {
    private static final String TAG = "c";
    /**
     * Labels loaded on each build, inserted downloaded first and favorite second; merge does not
     * carry this order into the output.
     */
    private final List<EventLabel> labels = new LinkedList<>();
    private final String userId;
    private final String eventFilter;
    private final ServiceLocator cache;
    /**
     * Reused across builds and refilled with one loader observable per label each time.
     */
    private final List<Observable<List<Event>>> pending = new ArrayList<>();


    public DownloadedAndFavoriteEventsUseCase(ServiceLocator cache, String userId, String eventFilter) {
        super(Schedulers.io(), AndroidSchedulers.mainThread());

        this.cache = cache;
        this.userId = userId;
        this.eventFilter = eventFilter;

        this.labels.add(EventLabel.DOWNLOADED_VIDEOS);
        this.labels.add(EventLabel.FAVORITE);

    }

    @Override
    public Observable<List<Event>> buildObservable() {

        // Without the clear, a second build would also merge the loaders from the first build.
        pending.clear();
        for (EventLabel label : labels) {
            LabelEventLoader loader = new LabelEventLoader(label, cache, userId, eventFilter);
            pending.add(loader.buildObservable());
        }

        Observable<List<Event>> observable =
                Observable.merge(pending).collect(new Func0<Map<EventLabel, List<Event>>>() {
                    @Override
                    public Map<EventLabel, List<Event>> call() {
                        Log.d(TAG, "Thread = " + Thread.currentThread().getId() + " " + "new Func0<List<Event>>() ");
                        return new HashMap<>();
                    }
                }, new Action2<Map<EventLabel, List<Event>>, List<Event>>() {
                    @Override
                    public void call(Map<EventLabel, List<Event>> map, List<Event> events) {
                        // Each list is filed under the label of its first event, so the result
                        // does not depend on which loader emits first; a null or empty list is
                        // dropped, and a later list with the same label replaces an earlier one.
                        if (events != null && !events.isEmpty())
                            map.put(events.get(0).getEventLabel(), events);
                    }
                }).map(new Func1<Map<EventLabel, List<Event>>, List<Event>>() {
                    @Override
                    public List<Event> call(Map<EventLabel, List<Event>> map) {

                        Log.d(TAG, "Thread = " + Thread.currentThread().getId() + " events = " + map.size() + " " + "map ");

                        // A missing favorite entry starts as an empty list, so downloaded events
                        // still come through.
                        List<Event> favorite = map.get(EventLabel.FAVORITE);
                        if (favorite == null) {
                            favorite = new LinkedList<>();
                        }


                        List<Event> downloadedEvents = map.get(EventLabel.DOWNLOADED_VIDEOS);

                        if (downloadedEvents != null && !downloadedEvents.isEmpty()) {
                            for (Event downloadedEvent : downloadedEvents) {
                                // indexOf matches through Event.equals, so a downloaded event
                                // already among the favorites is not added twice.
                                int indexOf = favorite.indexOf(downloadedEvent);

                                if (indexOf < 0) {
                                    favorite.add(downloadedEvent);
                                } else if (downloadedEvent.getDownloadId() != 0) {
                                    // The favorite entry is kept and only takes the download id; a
                                    // zero id on the downloaded copy leaves the favorite
                                    // unchanged.
                                    Event eventInList = favorite.get(indexOf);
                                    Log.d(TAG, "call:  eventName:" + eventInList.getName() + " " +
                                            "DownloadId:" + downloadedEvent.getDownloadId());

                                    eventInList.setDownloadId(downloadedEvent.getDownloadId());
                                }
                            }
                        }

                        return favorite;
                    }
                }).doOnNext(new Action1<List<Event>>() {
                    @Override
                    public void call(List<Event> events) {
                        Log.d(TAG, "Thread = " + Thread.currentThread().getId() + " events = " + events.size() + " " + "doOnNext");
                        // The sort reorders in place the same list that map returned, so
                        // subscribers receive it sorted.
                        Collections.sort(events, new Comparator<Event>() {
                            @Override
                            public int compare(Event lhs, Event rhs) {
                                return compareByStartDate(lhs, rhs);
                            }

                            public int compareByStartDate(Event lhs, Event rhs) {
                                // The arguments are swapped to sort in descending order: an event
                                // that starts later comes before one that starts earlier.
                                return rhs.getStartDate().compareTo(lhs.getStartDate());
                            }
                        });
                    }

                });

        return observable;
    }

}
