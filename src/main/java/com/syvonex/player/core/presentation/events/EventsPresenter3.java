/*
 * Loads event lists per label for a view and pages through them, getting each list from the server
 * through a paged merge use case or from a database loader. Results are written into a shared
 * label-to-events map, and the view gets copies. Search and refresh calls are throttled against a
 * 200 ms window, and calls inside the window are deferred through a Handler. Each response carries
 * its request time, and a per-label record drops results older than what was already shown.
 * Pending use cases are tracked so onDetach can unsubscribe them before it clears the view and the
 * map.
 */
package com.syvonex.player.core.presentation.events;

import android.os.Handler;
import android.util.Log;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.EventLabelPrefs;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.cameras.EventsPageMergeUseCase;
import com.syvonex.player.core.cameras.LabelEventLoader;
import com.syvonex.player.core.cameras.MergedEventLoader;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.util.ValidationUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventsPresenter3 implements EventsPresenterContract{

    private static final String TAG = "j";

    /**
     * Throttle window in milliseconds, used by isTimeoutPassed, by the duplicate-query check in
     * searchEvents, as the retry delay and as the offset refreshAll adds.
     */
    private final long requestTimeOut = 200;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so deferred retries
     * and refreshes run there; cancelRequests removes all of its callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Per label, the request time of the newest response accepted; isNewRequest rejects any
     * response whose time is not strictly later.
     */
    private final Map<EventLabel, Long> lastRequestTimes = new HashMap<>();
    private final ServiceLocator component;
    private EventsView2<EventLabel> view;
    private final EventLabelPrefs labelPrefs;
    private final List<EventLabel> labels;
    private final EventApi apiService;
    /**
     * Map supplied by the caller; replaceEvents changes its lists in place, so other holders of
     * the map see updates. It is set to null on detach.
     */
    private Map<EventLabel, List<Event>> cachedEvents;

    /**
     * Both pending lists exist so cancelRequests can unsubscribe in-flight work; each subscriber
     * removes its own request on completion or error.
     */
    private final List<UseCase> pendingDatabaseRequests = new LinkedList<>();
    private final List<EventsPageMergeUseCase> pendingServerRequests = new LinkedList<>();
    private final FetchPolicy fetchPolicy;

    /**
     * Time of the last throttled request, read by isTimeoutPassed; refreshAll may set it in the
     * future to stretch the window.
     */
    private long lastRequestTime = 0;
    /**
     * Set only through updateLastRequestTime (searchEvents), and read only by the repeated-query
     * check there.
     */
    private long lastRefreshTime = 0;

    /**
     * True while refreshAll's delayed run is waiting, which makes scheduleRetry post nothing.
     */
    private boolean refreshScheduled = false;
    private String searchQuery = "";
    /**
     * Set when a search fans out and cleared by setQueryInternal; scheduleRetry and its runnable
     * only act while it is false.
     */
    private boolean queryPending = false;
    /**
     * Set by onAttach; after that setSearchQuery no longer changes searchQuery.
     */
    private boolean queryLocked = false;
    private boolean initialLoad = true;

    /**
     * Always true from the constructor, so fetchLabel and fetchEventsFromServer take their
     * status-filter branches.
     */
    private final boolean useStatusFilter;
    private final String statusFilter;
    private final String filter;

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public EventsPresenter3(EventsView2<EventLabel> view,
                            List<EventLabel> labels,
                            String statusFilter,
                            String filter,
                            Map<EventLabel, List<Event>> cache,
                            ServiceLocator component) {

        this.view = view;
        this.labelPrefs = component.getEventLabelPrefs();
        this.labels = labels;
        this.fetchPolicy = component.getFetchPolicy();
        this.cachedEvents = cache;
        this.component = component;
        String baseUrl = component.getAuthStorage().getAccessToken();
        ApiHelper apiHelper = component.getApiHelper();
        // The service is built with the shared Gson instance.
        this.apiService = component.getApiClientFactory().createService(apiHelper, EventApi.class, baseUrl, GsonHolder.INSTANCE.getGson());

        this.useStatusFilter = true;
        this.statusFilter = statusFilter;
        this.filter = filter;

    }

    @Override
    public void onDetach() {
        // Cancelling runs while the view is still set, so cancelRequests can still call
        // showLoading2 on it. Clearing lastRequestTimes lets a later attach accept responses of
        // any age.
        cancelRequests();

        this.view = null;
        this.cachedEvents = null;
        lastRequestTimes.clear();
    }

    /**
     * A stored next-page URL means more pages. For non-local labels, that page is requested as
     * LOAD_MORE, so its events are appended. Local labels, or a missing URL, only get showData.
     */
    @Override
    public void loadLabel(EventLabel label) {
        if (view != null) {
            String nextPageUrl = getPaginationState(label);
            if (ValidationUtils.isNotBlank(nextPageUrl)) {
                if (EventCache.isNotLocalLabel(label)) {// load next page only from server
                    EventsPageMergeUseCase useCase = new EventsPageMergeUseCase(apiService, label, nextPageUrl);
                    useCase.subscribe(new ServerEventsSubscriber(view, useCase, System.currentTimeMillis(), LoadType.LOAD_MORE));
                    pendingServerRequests.add(useCase);
                } else {
                    view.showData(label);
                }
            } else {
                view.showData(label);// no next page URL stored
            }
        } else {
            Log.e(TAG, "Can't download next page; EventsView == null");
        }

    }

    /**
     * Skips a repeat of the same query (ignoring case) made within 200 ms of lastRefreshTime.
     * Example: lastRefreshTime=1000; "door" at 1200 is skipped (1200 >= 1200), but at 1201 it
     * runs. Unlike queryEvents it has no isTimeoutPassed gate and updates both timestamps.
     */
    public void searchEvents(String query) {
        long requestTime = System.currentTimeMillis();

        if (lastRefreshTime + requestTimeOut >= requestTime
                && searchQuery.equalsIgnoreCase(query)) {
            Log.d(TAG, "Skipping last force query because of timeOut");
        } else {
            setQueryInternal(query);
            updateLastRequestTime(requestTime);
            executeSearch2(query, requestTime, LoadType.DEFAULT);
        }
    }

    /**
     * The query is stored first, so a deferred retry re-reads the newest searchQuery and the last
     * typed text wins. Example: lastRequestTime=1000, call at 1150 -> retry posted for about 1350.
     */
    public void queryEvents(String query) {
        long requestTime = System.currentTimeMillis();
        setQueryInternal(query);
        if (isTimeoutPassed(requestTime)) {
            setLastRefreshTime(requestTime);
            executeSearch2(query, requestTime, LoadType.DEFAULT);
        } else {
            scheduleRetry();
        }
    }

    /**
     * Blank means the label has no further page; the value is written by saveSearchState from each
     * server response.
     */
    public String getPaginationState(EventLabel eventLabel) {
        return labelPrefs.getLabelValue(eventLabel, "search_events_pagination");
    }


    /**
     * Clears the query and reloads every label through the database loaders, whatever the fetch
     * policy.
     */
    public void pullToRefreshAll() {
        long requestTime = System.currentTimeMillis();
        setQueryInternal("");
        if (isTimeoutPassed(requestTime)) {
            setLastRefreshTime(requestTime);
            queryPending = true;
            for (EventLabel eventLabel : labels) {
                fetchLabel("", requestTime, LoadType.PULL_TO_REFRESH, eventLabel);
            }
        } else {
            scheduleRetry();
        }
    }
    /**
     * Null becomes an empty query. The query is only taken before onAttach, but initialLoad is
     * updated on every call.
     */
    public void setSearchQuery(String query, boolean isInitial) {

        if (query == null)//For safety
            query = "";

        if (!queryLocked) {// ignore query changes once the presenter has been attached
            searchQuery = query;
        }
        initialLoad = isInitial;
    }
    /**
     * Inside the window, lastRequestTime is pushed 200 ms past now, and one refresh is posted to
     * run after 100 ms with the searchQuery current at that moment. Example: now=1000,
     * lastRequestTime=900 -> 1100 < 1000 fails -> lastRequestTime=1200; refresh near 1100;
     * throttled calls stay deferred until past 1400. Each deferred call posts its own runnable.
     */
    @Override
    public void refreshAll() {
        if (isTimeoutPassed(System.currentTimeMillis())) {
            setLastRefreshTime(System.currentTimeMillis());
            executeSearch2(searchQuery, System.currentTimeMillis(), LoadType.PULL_TO_REFRESH);
        } else {
            setLastRefreshTime(System.currentTimeMillis() + requestTimeOut);
            refreshScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeSearch2(searchQuery, System.currentTimeMillis(), LoadType.PULL_TO_REFRESH);
                    refreshScheduled = false;
                }
            }, 100);
        }
    }

    /**
     * Local labels are reloaded from the database with the current query. Other labels replay a
     * copy of their cached list, then get showData.
     */
    @Override
    public void loadLabelFromCache(EventLabel label) {
        if (view != null) {
            long requestTime = System.currentTimeMillis();
            if (EventCache.isLocalLabel(label)) {
                fetchLabel(searchQuery, requestTime, LoadType.PULL_TO_REFRESH, label);
            } else {
                if (view != null) {
                    view.showEvents(label, copyEvents(getTemporaryEvents(label)));
                    view.showData(label);
                }
            }
        } else {
            Log.e(TAG, " Can't refreshFromDataBase; view == null");
        }
    }

    /**
     * Loads events for all labels on the first attach, otherwise shows the already loaded ones.
     */
    @Override
    public void onAttach() {
        // Locked before loading, so setSearchQuery calls made after attach cannot change the query
        // in use.
        queryLocked = true;
        if (initialLoad) {
            executeSearch2(searchQuery, System.currentTimeMillis(), LoadType.PULL_TO_REFRESH);
        } else {
            for (EventLabel label : labels) {
                // Only labels that already hold cached events are replayed.
                if (getTemporaryEvents(label).size() >= 1) {// for preserving loaded events
                    loadLabelFromCache(label);
                }
            }
        }
        initialLoad = false;
    }

    /**
     * With the status filter, the loader merges events of every label mapped from statusFilter,
     * but the subscriber files the result under the given label. The request time lets
     * isNewRequest drop stale results.
     */
    private void fetchLabel(String query, long requestTime, LoadType purpose, EventLabel label) {
        String preparedQuery = query == null? "" : query;
        if (useStatusFilter) {
            List<EventLabel> eventLabels = EventLabelMapper.INSTANCE.fromStatusToEventLabel(statusFilter);
            UseCase loader = new MergedEventLoader(eventLabels, component, null, preparedQuery);
            loader.subscribe(new DatabaseEventsSubscriber(view, loader, label, requestTime, purpose));

            pendingDatabaseRequests.add(loader);
        } else {
            UseCase loader = new LabelEventLoader(label, component, null, preparedQuery);
            loader.subscribe(new DatabaseEventsSubscriber(view, loader, label, requestTime, purpose));

            pendingDatabaseRequests.add(loader);
        }
    }

    /**
     * Picks a source per label. When the policy is database-first, non-local labels go to the
     * server; all others use the database loaders.
     */
    private void executeSearch2(String query, long requestTime, LoadType purpose) {
        if (view == null) {
            Log.e(TAG, " Can't executeSearch(); view == null");
        } else {
            queryPending = true;
            for (EventLabel label : labels) {
                if (fetchPolicy.isDatabaseFirst() && !EventCache.isLocalLabel(label)) {
                    // if is Search or is Refresh, always load Event from the 1st page
                    fetchEventsFromServer(query, requestTime, purpose, label);
                } else {
                    fetchLabel(query, requestTime, purpose, label);
                }
            }
        }
    }

    private void fetchEventsFromServer(String query2, long requestTime, LoadType purpose, EventLabel label) {
        // A blank query is sent as null.
        String query = ValidationUtils.isNotBlank(query2) ? query2 : null;

        EventsPageMergeUseCase eventFromServer;
        if (useStatusFilter) {
            eventFromServer = new EventsPageMergeUseCase(apiService, label, statusFilter, filter, purpose, query, 0, 10);
        } else {
            eventFromServer = new EventsPageMergeUseCase(apiService, label, purpose, query, 0, 10);
        }
        // Each request gets its own subscriber, which stamps the shared request time and purpose
        // onto its response.
        eventFromServer.subscribe(new ServerEventsSubscriber(view, eventFromServer, requestTime, purpose));
        pendingServerRequests.add(eventFromServer);
    }

    /**
     * Each Event goes through its copy constructor, so the view never holds the objects stored in
     * the cache.
     */
    private List<Event> copyEvents(List<Event> eventList) {
        List<Event> eventsOut = new LinkedList<>();
        for (Event event : eventList) {
            eventsOut.add(new Event(event));
        }

        return eventsOut;
    }

    /**
     * Never returns null. A missing list is created and stored in the map, or, once the map is
     * null after detach, returned without being stored.
     */
    private List<Event> getTemporaryEvents(EventLabel label) {
        List<Event> eventsList = cachedEvents != null ? cachedEvents.get(label) : null;
        if (eventsList == null) {
            Log.e(TAG, "Temporary eventList == null; EventLabel = " + label);
            eventsList = new LinkedList<>();
            if (cachedEvents != null) {
                cachedEvents.put(label, eventsList);
            }
        }
        return eventsList;
    }

    /**
     * PULL_TO_REFRESH calls showLoading2 and then falls through to DEFAULT, so both replace the
     * list. LOAD_MORE appends: cached [a,b] plus [c] gives [a,b,c]. Any other purpose leaves an
     * empty list, which then clears the label's cache.
     */
    private List<Event> resolveEvents(EventsView2 view, LoadType purpose, List<Event> newOrder, EventLabel eventLabel) {
        List<Event> temporaryEvents = new LinkedList<>();

        switch (purpose) {
            case PULL_TO_REFRESH:
                view.showLoading2();

            case DEFAULT:
                temporaryEvents = newOrder;
                break;

            case LOAD_MORE:
                temporaryEvents = getTemporaryEvents(eventLabel);
                temporaryEvents.addAll(newOrder);
                break;

            default:
                Log.e(TAG, " Undefined RequestPurpose; purpose = " + purpose);
                break;
        }

        replaceEvents(eventLabel, temporaryEvents);

        return temporaryEvents;
    }

    private void scheduleRetry() {
        // Posts at most one retry, and only when no query is pending and no refresh is scheduled.
        // Clearing callbacks first drops any earlier retry; the runnable checks queryPending again
        // before it runs.
        if (!queryPending && !refreshScheduled) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!queryPending) {
                        queryEvents(searchQuery);
                    }
                }
            }, requestTimeOut);
        }
    }

    /**
     * Example: stored 5000, a response from a request at 4800 is rejected; a pull-to-refresh then
     * still gets showLoading2. When accepted, the time is recorded, so equal or older responses
     * that follow are dropped.
     */
    private boolean isNewRequest(EventLabel label, long requestTime, LoadType purpose) {
        Long lastTime = lastRequestTimes.get(label);
        if (lastTime != null && lastTime >= requestTime) {
            if (purpose == LoadType.PULL_TO_REFRESH && view != null) {
                view.showLoading2();
            }
            return false;
        } else {
            lastRequestTimes.put(label, requestTime);
            return true;
        }
    }

    private boolean isTimeoutPassed(long requestTime) {
        // Strictly more than 200 ms must have passed.
        return lastRequestTime + requestTimeOut < requestTime;
    }

    private void updateLastRequestTime(long requestTime) {
        lastRefreshTime = requestTime;
        lastRequestTime = requestTime;
    }

    private void setQueryInternal(String query) {
        searchQuery = (query == null ? "" : query);
        queryPending = false;
    }

    /**
     * Writes lastRequestTime, not lastRefreshTime.
     */
    private void setLastRefreshTime(long time) {
        lastRequestTime = time;
    }

    private void cancelRequests() {
        handler.removeCallbacksAndMessages(null);
        for (UseCase loader : pendingDatabaseRequests) {
            loader.unsubscribe();
        }
        pendingDatabaseRequests.clear();
        for (EventsPageMergeUseCase loader : pendingServerRequests) {
            loader.unsubscribe();
        }
        pendingServerRequests.clear();
        if (view != null) {
            view.showLoading2();
        }
    }

    private void saveSearchState(String query, EventLabel label) {
        // Stores the response's next link as this label's pagination state; a blank value stops
        // loadLabel from paging.
        labelPrefs.putLabelValue(query, label, "search_events_pagination");
    }

    private void replaceEvents(EventLabel label, List<Event> events) {
        List<Event> cachedEvents = getTemporaryEvents(label);
        // In LOAD_MORE the incoming list is the cached list itself; this check keeps clear() from
        // emptying both.
        if (!cachedEvents.equals(events)) {
            cachedEvents.clear();
            cachedEvents.addAll(events);
        }
    }

    /**
     * Handles one server page request and removes it from the pending list on completion or error.
     */
    private final class ServerEventsSubscriber extends ErrorSubscriber<MappedResponse<List<Event>>> {

        final long requestTime;
        final LoadType purpose;
        public final EventsPageMergeUseCase request;

        ServerEventsSubscriber(EventsView2 view, EventsPageMergeUseCase request, long requestTime, LoadType purpose) {
            super(view, "EventsFromServerSubscriber", component.getErrorProcessor());
            this.request = request;
            this.requestTime = requestTime;
            this.purpose = purpose;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            pendingServerRequests.remove(request);
            if (view != null) {
                view.showData(request.eventLabel);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            pendingServerRequests.remove(request);
            if (purpose == LoadType.PULL_TO_REFRESH && view != null) {
                view.showLoading2();
            }
        }

        @Override
        public void onNext(MappedResponse<List<Event>> listResponse) {
            super.onNext(listResponse);

            // The staleness check runs before the view check, so a response is recorded even when
            // the view is gone.
            if (!isNewRequest(request.eventLabel, requestTime, purpose)) {
                Log.i("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed");
            } else if (view == null) {
                Log.e("DefaultErrorSubscriber", "Can't load events from server; View == null");
            } else {
                // Saved before resolving, so the next loadLabel uses this response's next link.
                saveSearchState(listResponse.links.next, request.eventLabel);

                List<Event> orderedEvents = resolveEvents(view, purpose, listResponse.mappedObject, request.eventLabel);
                view.showEvents(request.eventLabel, copyEvents(orderedEvents));
            }
        }
    }

    /**
     * Takes the label explicitly because a merged loader may read events of several labels.
     */
    private final class DatabaseEventsSubscriber extends ErrorSubscriber<List<Event>> {

        final long requestTime;
        final LoadType purpose;
        public final UseCase request;
        private final EventLabel label;

        DatabaseEventsSubscriber(EventsView2 view, UseCase request, EventLabel label, long requestTime, LoadType purpose) {
            super(view, "EventsFromDatabaseSubscriber", component.getErrorProcessor());
            this.request = request;
            this.requestTime = requestTime;
            this.label = label;
            this.purpose = purpose;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            pendingDatabaseRequests.remove(request);
            if (view != null) {
                view.showData(label);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            pendingDatabaseRequests.remove(request);
            if (purpose == LoadType.PULL_TO_REFRESH && view != null) {
                view.showLoading2();
            }
        }

        @Override
        public void onNext(List<Event> events) {
            super.onNext(events);

            if (!isNewRequest(label, requestTime, purpose)) {
                Log.e("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed");
            } else if (view == null) {
                Log.e("DefaultErrorSubscriber", "Can't load events from server; View == null");
            } else {
                List<Event> orderedEvents = resolveEvents(view, purpose, events, label);
                view.showEvents(label, copyEvents(orderedEvents));
            }
        }
    }
}
