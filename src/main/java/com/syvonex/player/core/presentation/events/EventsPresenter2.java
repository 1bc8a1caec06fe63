/*
 * Presents event lists per label by combining a cached database read with paged server downloads.
 * Each label is first read from the cache through LabelEventsSubscriber, and on the initial attach
 * that read also queues server requests for the same label. Server page requests go into
 * pendingRequests, are started by drainRequestQueue and are handled by EventFromServerSubscriber,
 * which writes pages to the cache and then re-reads labels. The queuing code and both subscribers
 * share countsByKey, eventCountByLabel and the refresh counters. While autoRefresh is set, Handler
 * timers repeat the refresh: onStop posts them, and onStart, cancelAllRequests and each cache
 * delivery remove them.
 */
package com.syvonex.player.core.presentation.events;

import android.os.Handler;
import android.util.Log;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.EventLabelPrefs;
import com.syvonex.player.core.api.environment.TimeoutHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.cameras.DownloadedAndFavoriteEventsUseCase;
import com.syvonex.player.core.cameras.EventsPageUseCase;
import com.syvonex.player.core.cameras.LabelEventLoader;
import com.syvonex.player.core.database.DownloadMode;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EventsPresenter2 implements EventsPresenterContract {

    private static final String TAG = "EventsPresenter";
    /**
     * Private copy of the labels given to the constructor, so later changes to the caller's list
     * do not affect which labels are loaded or refreshed.
     */
    private final List<EventLabel> labels = new ArrayList<>();
    private final String requestNumberKey = "request_number";
    private final String currentListCountKey = "current_list_count";
    private final Lock lock = new ReentrantLock();
    private final String sourceId;
    private final EventCache eventsLoader;
    private final EventApi apiService;
    /**
     * Concurrent queue, because requests may be added from subscriber callbacks while
     * drainRequestQueue polls it under the lock.
     */
    private Queue<EventsPageUseCase> pendingRequests = new ConcurrentLinkedQueue<>();
    private List<EventsPageUseCase> activeRequests = new LinkedList<>();
    private List<UseCase> labelRequests = new LinkedList<>();
    private EventsView2<EventLabel> view;
    private TimeoutHelper storage;
    private EventLabelPrefs repository;
    private ServiceLocator appComponent;
    private Handler handler;
    /**
     * Per-label refresh bookkeeping, keyed by the label's string form plus requestNumberKey or
     * currentListCountKey; it holds how many paged requests were queued and how many have answered
     * so far.
     */
    private HashMap<String, Integer> countsByKey = new HashMap<>();
    /**
     * Size of the last cached list per label; enqueueRefreshRequests uses it so a refresh covers
     * as many events as are currently cached.
     */
    private EnumMap<EventLabel, Integer> eventCountByLabel = new EnumMap<>(EventLabel.class);
    /**
     * True between refreshAll and the moment refreshedCount reaches refreshLabelCount; while it is
     * set, responses are counted by advanceRefreshCount.
     */
    private boolean refreshing = false;
    private int refreshLabelCount = 0;
    private int refreshedCount = 0;
    private boolean autoRefresh = false;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "refreshRunnable");
            // Timer refresh uses the paged path, with autoRefresh passed as the flag that ignores
            // the label timers.
            queueLabelRequests(labels, true, autoRefresh);
            drainRequestQueue();
            // Reposts itself, so the refresh repeats every REFRESH_INTERVAL_MS until the callbacks
            // are removed.
            handler.postDelayed(this, EventsPresenterContract.REFRESH_INTERVAL_MS);
        }
    };
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "updateRunnable");

            if (view != null) {
                view.hideProgress();
            }

            // Like refreshRunnable, it keeps itself alive by reposting every UPDATE_INTERVAL_MS.
            handler.postDelayed(this, EventsPresenterContract.UPDATE_INTERVAL_MS);
        }
    };

    /**
     * @param view         The view used to update the UI
     * @param cache        Used to store and read labeled event lists
     * @param labels       All event labels displayed
     * @param sourceId     Id passed to the event requests
     * @param appComponent DI
     */
    public EventsPresenter2(EventsView2<EventLabel> view,
                            EventCache cache,
                            List<EventLabel> labels,
                            boolean isRefreshEventsByTimer,
                            String sourceId,
                            ServiceLocator appComponent) {
        // The access token is passed to createApi as its endpoint argument. The no-argument
        // Handler binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one, normally the main thread.
        this.autoRefresh = isRefreshEventsByTimer;
        this.storage = appComponent.getTimeoutHelper();
        this.view = view;
        final String endpoint = appComponent.getAuthStorage().getAccessToken();
        ApiHelper clubApi = appComponent.getApiHelper();
        this.eventsLoader = cache;
        this.sourceId = sourceId;
        this.labels.addAll(labels);
        this.repository = appComponent.getEventLabelPrefs();
        handler = new Handler();
        this.appComponent = appComponent;
        apiService = appComponent.getApiClientFactory().createApi(clubApi, EventApi.class, endpoint, GsonHolder.INSTANCE.getGson());
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "destroy");
        // Cancelling runs before autoRefresh is cleared, because cancelAllRequests removes the
        // timer callbacks only while autoRefresh is still true.
        cancelAllRequests();
        autoRefresh = false;
    }

    @Override
    public void loadLabel(EventLabel label) {
        // The label value is the one storePagination last saved for this label, so this call loads
        // the next page.
        final String labelValue = getLabelId(label);
        if (ValidationUtils.isNotBlank(labelValue)) {
            // Labels for which isNotLocalLabel is false have no server page to fetch, so they are
            // only shown.
            if (!EventCache.isNotLocalLabel(label)) {
                view.showData(label);
            } else {
                pendingRequests.add(new EventsPageUseCase(toDisplayLabel(label), labelValue, apiService));
                drainRequestQueue();
            }
        } else {
            // A blank stored value is what storePagination leaves when the server sent no
            // next-page link, so there is nothing more to load.
            view.showData(label);
        }
    }

    /**
     * @param label Event label
     * @return value of it corresponding to label.
     */
    public String getLabelId(EventLabel label) {
        return repository.getLabelValue(label);
    }

    @Override
    public void onStart() {
        // When autoRefresh is set, both timers are stopped here and are reposted by onStop.
        Log.d(TAG, "pause");
        if (autoRefresh) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(updateRunnable);
        }
    }

    @Override
    public void refreshAll() {
        // drop timers
        for (EventLabel label : labels) {
            storage.resetTime(label);
        }

        // This queues single DEFAULT first-page requests, not the paged refresh.
        queueLabelRequests(labels, false, autoRefresh);

        refreshing = true;
        refreshedCount = 0;
        // If nothing was queued (size 0 equals the just-reset count), the spinner is removed at
        // once instead of waiting for responses that will never arrive.
        if (refreshedCount == pendingRequests.size()) {
            refreshing = false;
            view.showLoading2();
        } else {
            drainRequestQueue();
        }
    }

    @Override
    public void loadLabelFromCache(EventLabel label) {
        // Re-reads the label from the database only; DEFAULT mode does not trigger the server
        // follow-up that START_DOWNLOAD_EVENTS does.
        createLabelRequest(label, DownloadMode.DEFAULT);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "resume");
        if (autoRefresh) {
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
            handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MS);
        }
    }

    @Override
    public void onAttach() {
        // START_DOWNLOAD_EVENTS makes each label's cache read also queue server requests in
        // LabelEventsSubscriber.
        loadAllLabels(DownloadMode.START_DOWNLOAD_EVENTS);
    }

    /**
     * @param response response with events
     * @param label    Event label
     */
    private void storeEvents(GetEventsEntity response, EventLabel label) {
        // Replaces the label's cached events. The refresh path uses it for the first page to
        // arrive, so later pages can be upserted on top.
        eventsLoader.replaceLabelEvents(response, label);
    }

    private void storeEventsSilently(GetEventsEntity response, EventLabel label) {
        // Just store events
        eventsLoader.upsertLabelEventsAsync(response, label, null, null);
    }

    /**
     * Counts one finished label response during a refreshAll cycle and returns true while such a
     * cycle is running. refreshLabelCount counts each non-local label that queueLabelRequests
     * examined, whether or not it queued a request for it.
     */
    private boolean advanceRefreshCount() {
        if (refreshing) {
            refreshedCount++;
            if (refreshedCount >= refreshLabelCount) {
                // Remove refresh spinner
                refreshing = false;
                view.showLoading2();
            }
            return true;
        }
        return false;
    }

    /**
     * Splits a refresh into pages that cover the cached count. For example, with 55 cached events:
     * 45 remain after reserving the last 10; pages are made at 0 (20) and 20 (20), then 40 (5),
     * and finally REFRESH_LAST at 45 (10), giving requestNumber 4. With 25 cached events: 15
     * remain, one page at 0 (15) is made, then REFRESH_LAST at 15, giving requestNumber 2.
     */
    private void enqueueRefreshRequests(EventLabel label) {

        Integer eventCount = eventCountByLabel.get(label);
        LoadType loadType = LoadType.REFRESH;
        int requestNumber;

        if (eventCount != null && eventCount > 10) {
            // The last pack of 10 is requested separately
            eventCount = eventCount - 10;

            int start = 0;
            requestNumber = 0;
            if (eventCount > 20) {
                do {
                    requestNumber++;
                    EventsPageUseCase request = new EventsPageUseCase(label, loadType, start, 20, sourceId, apiService);
                    pendingRequests.add(request);
                    start += 20;
                } while (eventCount > start + 20);
            }

            // Adds the remainder after the full pages of 20, or the whole remainder when the
            // do-while loop did not run.
            if (eventCount - start > 0) {
                final int lastBatch = eventCount - start;
                pendingRequests.add(new EventsPageUseCase(label, loadType, start, lastBatch, sourceId, apiService));
                start += lastBatch;
                requestNumber++;
            }
            requestNumber++;
            // Only the REFRESH_LAST page stores pagination, so the next-page link continues after
            // the last cached events.
            pendingRequests.add(new EventsPageUseCase(label, LoadType.REFRESH_LAST, start, 10, sourceId, apiService));
        } else {
            requestNumber = 1;
            // Event count is unknown or fits into one pack. Load first pack with pagination
            pendingRequests.add(new EventsPageUseCase(label,
                    LoadType.REFRESH_LAST,
                    0,
                    10,
                    sourceId,
                    apiService));
        }

        Log.d(TAG, " label=" + label + " REQUEST_NUMBER=" + requestNumber);

        // Both keys must be stored before any of these requests answers, because
        // handleServerEvents unboxes them without a null check.
        countsByKey.put(label + requestNumberKey, requestNumber);
        countsByKey.put(label + currentListCountKey, 0);
    }

    private void loadAllLabels(DownloadMode loadReason) {
        for (EventLabel label : labels) {
            createLabelRequest(label, loadReason);
        }
    }

    /**
     * Starts a database read for one label and tracks it in labelRequests until its subscriber
     * completes or fails, so cancelAllRequests can unsubscribe it. DOWNLOAD_FAVORITE uses a
     * separate use case.
     */
    private void createLabelRequest(EventLabel label, DownloadMode loadReason) {

        if (label == EventLabel.DOWNLOAD_FAVORITE) {
            UseCase favoriteRequest = new DownloadedAndFavoriteEventsUseCase(appComponent, sourceId, null);
            this.labelRequests.add(favoriteRequest);
            favoriteRequest.subscribe(new LabelEventsSubscriber(view, favoriteRequest, label, loadReason));
        } else {
            LabelEventLoader eventsUseCase = new LabelEventLoader(label, appComponent, sourceId, null);
            this.labelRequests.add(eventsUseCase);
            eventsUseCase.subscribe(new LabelEventsSubscriber(view, eventsUseCase, label, loadReason));
        }
    }

    /**
     * Starts every queued page request. Each request is moved to activeRequests before it is
     * subscribed, so a cancel can reach it while it runs, and the view is told about its label
     * first.
     */
    private void drainRequestQueue() {
        try {
            lock.lock();
            while (!pendingRequests.isEmpty()) {
                EventsPageUseCase useCase = pendingRequests.poll();
                view.updateData(useCase.eventLabel);
                activeRequests.add(useCase);
                useCase.subscribe(new EventFromServerSubscriber(view, useCase));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * DOWNLOAD_FAVORITE is requested from the server and counted under FAVORITE; every other label
     * passes through unchanged.
     */
    private EventLabel toDisplayLabel(EventLabel label) {
        if (label == EventLabel.DOWNLOAD_FAVORITE) {
            return EventLabel.FAVORITE;
        } else {
            return label;
        }
    }

    /**
     * Gathers the distinct non-blank team ids from both sides of each game, skipping events
     * without attributes or game info. A null list gives an empty set.
     */
    private Set<String> collectTeamIds(List<EventEntity> eventEntities) {
        Set<String> teams = new HashSet<>();
        if (eventEntities != null) {
            for (EventEntity eventEntity : eventEntities) {
                if (eventEntity.getAttributes() != null && eventEntity.getAttributes().getGameInfo() != null) {
                    EventEntity.AttributesEntity.GameInfoEntity game = eventEntity.getAttributes().getGameInfo();
                    if (ValidationUtils.isNotBlank(game.getTeam1Id())) {
                        teams.add(game.getTeam1Id());
                    }
                    if (ValidationUtils.isNotBlank(game.getTeam2Id())) {
                        teams.add(game.getTeam2Id());
                    }
                }
            }
        }
        return teams;
    }

    /**
     * Loads events for each label from server.
     * Only labels loaded from the server are queued.
     *
     * @param labels              Labels to be refreshed by server data
     * @param isRefreshing        Queue the paged refresh requests instead of a single first page
     * @param isRefreshedByTimers Request data regardless of the label timers
     */
    private void queueLabelRequests(List<EventLabel> labels, boolean isRefreshing, boolean isRefreshedByTimers) {

        // Reset on every call, so the refresh total reflects only this batch of labels.
        this.refreshLabelCount = 0;

        for (EventLabel label : labels) {
            if (!EventCache.isNotLocalLabel(label)) {
                continue;
            }

            this.refreshLabelCount++;

            // Either branch queues only when the flag is set or the label's timer has timed out;
            // otherwise the label is skipped. The timer check uses the original label, while the
            // requests use the display label.
            if (isRefreshing) {
                if (isRefreshedByTimers) {
                    enqueueRefreshRequests(toDisplayLabel(label));
                    continue;
                } else if (storage.isTimedOut(label)) {
                    enqueueRefreshRequests(toDisplayLabel(label));
                    continue;
                }
            } else {
                // The non-paged path queues one DEFAULT first page of 10 events.
                if (isRefreshedByTimers) {
                    pendingRequests.add(new EventsPageUseCase(
                            toDisplayLabel(label),
                            LoadType.DEFAULT,
                            0,
                            10,
                            sourceId,
                            apiService));
                    continue;
                } else if (storage.isTimedOut(label)) {
                    pendingRequests.add(new EventsPageUseCase(
                            toDisplayLabel(label),
                            LoadType.DEFAULT,
                            0,
                            10,
                            sourceId,
                            apiService));
                    continue;
                }
            }
        }
    }

    /**
     * Replaces the label's cache and, only after the write succeeds, re-reads every label, so the
     * lists show the committed data.
     */
    private void storeEventsThenReload(GetEventsEntity eventsFromServer, EventLabel eventLabel) {
        eventsLoader.replaceLabelEventsAsync(eventsFromServer, eventLabel, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // finally reload the lists
                loadAllLabels(DownloadMode.DEFAULT);
            }
        }, null);
    }

    /**
     * Unsubscribes and clears pending, active and label requests, hides the refresh spinner if a
     * refresh was running, and stops the timers.
     */
    private void cancelAllRequests() {

        Iterator<EventsPageUseCase> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            EventsPageUseCase request = iterator.next();
            request.unsubscribe();
            iterator.remove();
        }

        Iterator<EventsPageUseCase> iterator1 = activeRequests.iterator();
        while (iterator1.hasNext()) {
            EventsPageUseCase request = iterator1.next();
            request.unsubscribe();
            iterator1.remove();
        }

        Iterator<UseCase> labelsIterator = labelRequests.iterator();
        while (labelsIterator.hasNext()) {
            UseCase request = labelsIterator.next();
            request.unsubscribe();
            labelsIterator.remove();
        }

        if (view != null) {
            if (refreshing) {
                view.showLoading2();
            }
        }

        if (autoRefresh) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Upserts the page and, after the write succeeds, re-reads only this label. If the write
     * fails, the label is not reloaded and the error is shown.
     */
    private void storeEventsWithError(GetEventsEntity eventsFromServer, final EventLabel label) {
        eventsLoader.upsertLabelEventsAsync(eventsFromServer, label, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Reload this label from the database
                createLabelRequest(label, DownloadMode.DEFAULT);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable throwable) {
                // Just don't reload this label
                throwable.printStackTrace();
                view.showError(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Saves the next-page link for loadLabel, or null when the response has no links or
     * pagination.
     */
    private void storePagination(GetEventsEntity eventsFromServer, EventLabel label) {
        if (eventsFromServer.getLinks() != null && eventsFromServer.getLinks().getPagination() != null) {
            repository.putLabelValue(eventsFromServer.getLinks().getPagination().getNext(), label);
        } else {
            repository.putLabelValue(null, label);
        }
    }

    private final class EventFromServerSubscriber extends ErrorSubscriber {

        private final EventsPageUseCase request;

        @Override
        public void onNext(Object response) {
            handleServerEvents((GetEventsEntity) response);
        }

        EventFromServerSubscriber(EventsView2<EventLabel> view, EventsPageUseCase request) {
            super(view, "EventFromServerSubscriber", appComponent.getErrorProcessor());
            this.request = request;
        }

        /**
         * Successful requests are dropped from activeRequests here and not in onNext.
         */
        @Override
        public void onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted");
            view.showData(request.eventLabel);
            // Request was done
            activeRequests.remove(request);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Resetting the label's timer after a failure is one input to storage.isTimedOut,
            // which decides whether the label is queued again.
            storage.resetTime(request.eventLabel);

            Integer pagesCount = countsByKey.get(request.eventLabel + currentListCountKey);
            if (pagesCount == null) {
                pagesCount = 0;
            }
            // A failed page still counts as an answer, so the page counter for that label keeps
            // increasing even when some pages fail.
            pagesCount++;
            countsByKey.put(request.eventLabel + currentListCountKey, pagesCount);

            view.showData(request.eventLabel);
            // Request was done
            activeRequests.remove(request);
            advanceRefreshCount();
        }

        public void handleServerEvents(GetEventsEntity response) {

            // The time is recorded before storing, so the label's timer counts from the latest
            // successful response.
            storage.recordTime(request.eventLabel);

            view.showSuggestions(collectTeamIds(response.getData()));

            // DEFAULT and null load types come from single-page loads. A single-page load counted
            // by refreshAll reloads all labels; otherwise only this label is reloaded.
            if (request.loadType == null || (request.loadType != LoadType.REFRESH &&
                    request.loadType != LoadType.REFRESH_LAST)) {
                storePagination(response, request.eventLabel);

                if (advanceRefreshCount()) {
                    storeEventsThenReload(response, request.eventLabel);
                } else {
                    storeEventsWithError(response, request.eventLabel);
                }
                view.showData(request.eventLabel);
            } else {

                Integer pagesCount = countsByKey.get(request.eventLabel + currentListCountKey);
                Integer requestNumber = countsByKey.get(request.eventLabel + requestNumberKey);

                // Pages are counted in arrival order, not in request order.
                pagesCount++;
                countsByKey.put(request.eventLabel + currentListCountKey, pagesCount);

                if (request.loadType == LoadType.REFRESH_LAST) {
                    storePagination(response, request.eventLabel);
                }

                // A single-page refresh replaces the cache and reloads directly. Otherwise the
                // first page to arrive replaces the cache, the page that brings the count to
                // requestNumber triggers the reload, and the pages in between are upserted.
                // Objects.equals compares the two Integer values, where == would compare
                // references.
                if (requestNumber == 1) {
                    storeEventsThenReload(response, request.eventLabel);
                    view.showData(request.eventLabel);
                } else if (pagesCount == 1) {
                    storeEvents(response, request.eventLabel);
                } else if (Objects.equals(pagesCount, requestNumber)) {
                    storeEventsWithError(response, request.eventLabel);
                    view.showData(request.eventLabel);
                } else {
                    storeEventsSilently(response, request.eventLabel);
                }
            }
        }
    }

    private final class LabelEventsSubscriber extends ErrorSubscriber {
        private final EventLabel label;
        private final DownloadMode loadReason;
        private final UseCase request;

        LabelEventsSubscriber(EventsView2<EventLabel> view, UseCase request, EventLabel label, DownloadMode loadReason) {
            super(view, "EventsPresenter", appComponent.getErrorProcessor());
            this.label = label;
            this.loadReason = loadReason;
            this.request = request;
        }

        @Override
        public void onNext(Object response) {
            handleDatabaseEvents((List<Event>) response);
        }

        /**
         * Database reads leave labelRequests when they complete or fail.
         */
        @Override
        public void onCompleted() {
            view.showData(label);
            labelRequests.remove(request);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            labelRequests.remove(request);

            // A failed initial cache read still falls through to the server request for this
            // label.
            if (loadReason == DownloadMode.START_DOWNLOAD_EVENTS) {
                List<EventLabel> pageLabels = new LinkedList<>();
                pageLabels.add(label);
                queueLabelRequests(pageLabels, true, autoRefresh);
                drainRequestQueue();
            }
        }

        /**
         * Stores the cached size for later paged refreshes and shows the list. On the initial load
         * it then queues the label's server pages.
         */
        public void handleDatabaseEvents(List<Event> events) {
            Log.d(getTag(), "onNext: " + events.size() + ". Label:" + label);
            eventCountByLabel.put(label, events.size());

            view.showEvents(label, events);

            if (loadReason == DownloadMode.START_DOWNLOAD_EVENTS) {
                List<EventLabel> pageLabels = new LinkedList<>();
                pageLabels.add(label);
                queueLabelRequests(pageLabels, true, autoRefresh);
                drainRequestQueue();
            }

            // Removing the timers before reposting keeps only one pending copy of each and
            // restarts both intervals from this delivery.
            if (autoRefresh) {
                Log.d("DefaultErrorSubscriber", "GetEventsFromDatabase ->onNext");
                handler.removeCallbacks(refreshRunnable);
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
                handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MS);
            }
        }
    }

}
