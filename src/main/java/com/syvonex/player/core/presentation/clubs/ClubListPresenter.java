/*
 * Loads clubs by search query, location and filter, loads clubs by id, and sends join requests,
 * passing every result to a ClubListView. List loads go through startRequest, which resets paging
 * and subscribes a ClubsPageSubscriber. That subscriber drops responses older than the newest one
 * already shown and stores the next-page link that loadMore follows. Refreshes asked for before
 * the first onAttach wait in pendingRefresh and start on attach. Refreshes repeated within 200 ms
 * are skipped or retried 100 ms later through a Handler. Joins are tracked by club id so only one
 * per club runs. onDetach cancels all requests and posted retries and drops the view.
 */
package com.syvonex.player.core.presentation.clubs;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.clubs.JoinToClubEntity;
import com.syvonex.player.core.api.model.notifications.NotificationEntity;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.core.usecase.clubs.GetClubsUseCase;
import com.syvonex.player.core.subscriber.clubs.JoinClubUseCase;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.MappedResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import retrofit2.HttpException;

public class ClubListPresenter implements Presenter {
    private static final String LOG_TAG = "d";
    /**
     * Joins still running, at most one per club id; joinClub scans this list before starting
     * another.
     */
    private final List<JoinClubUseCase> joinRequests = new ArrayList<>();
    private final String authToken;
    private final ClubApi clubApi;
    private final com.syvonex.player.core.api.environment.ApiHelper apiConfig;
    /**
     * A copy-on-write list iterates over a snapshot, so a subscriber removing its request while
     * onDetach walks the list does not throw.
     */
    private final List<GetClubsUseCase> requests = new CopyOnWriteArrayList<>();
    private ClubListView<Object> view;
    /**
     * Start time of the last refresh; refreshIfStale and queueRefresh compare it against a 200 ms
     * window.
     */
    private long lastRefreshTime = 0;
    private String query = "";
    /**
     * Timestamp of the newest request whose page was shown; starts at 0, so the first request with
     * a positive timestamp passes.
     */
    private long lastResponseTime;
    /**
     * Refresh held back while pullToRefreshMode is false; onAttach starts it and clears this
     * field.
     */
    private GetClubsUseCase pendingRefresh;
    private Location location;
    /**
     * Set by startRequest and cleared by setQuery; scheduleRetry only posts a retry while it is
     * false.
     */
    private boolean requestInFlight = false;
    /**
     * Next-page link from the last shown page; startRequest sets it to null, and loadMore treats a
     * blank value as no more pages.
     */
    private String nextPageUrl = "";
    /**
     * URL of the last LOAD_MORE page shown; a response for the same URL is dropped so a page is
     * not appended twice.
     */
    private String lastCursor = "";
    private long lastPullTime = 0;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * presenter.
     */
    private Handler handler = new Handler();
    /**
     * False until the first onAttach and never set back by onDetach; it decides whether
     * queueRefresh starts a request now or queues it.
     */
    private boolean pullToRefreshMode = false;
    private ServiceLocator appComponent;
    /**
     * -1 until setLocationFilter runs; passed to every list request as it is.
     */
    private int filter = -1;
    private com.syvonex.player.core.util.ExceptionLogger session;

    public ClubListPresenter(ClubListView mView, ServiceLocator component) {
        this(mView, component, "");
    }

    /**
     * A null query is stored as an empty string by setQuery.
     */
    public ClubListPresenter(ClubListView mView, ServiceLocator appComponent, String query) {

        this.view = mView;
        this.authToken = appComponent.getAuthStorage().getAccessToken();
        apiConfig = appComponent.getApiHelper();
        this.appComponent = appComponent;
        session = appComponent.getExceptionLogger();
        clubApi = appComponent.getApiClientFactory().createService(apiConfig, ClubApi.class, authToken, GsonHolder.INSTANCE.getGson());

        setQuery(query);
    }

    /**
     * Attaches view to Presenter.
     * Starts a refresh that was queued while the view was detached.
     */
    @Override
    public void onAttach() {
        // Set before the queued refresh starts, so from now on queueRefresh starts requests
        // directly.
        pullToRefreshMode = true;
        if (pendingRefresh != null) {
            // startRequest resets paging and marks the refresh time before subscribing the held
            // request.
            startRequest(pendingRefresh);
            pendingRefresh = null;
        }
    }

    /**
     * Detaches view from the Presenter.
     * Cancels all pending network calls
     * and dispose View reference.
     */
    @Override
    public void onDetach() {

        // Each request is unsubscribed before the list is cleared, so none of them calls back
        // after detach.
        for (GetClubsUseCase request : requests) {
            request.unsubscribe();
        }
        requests.clear();

        Iterator<JoinClubUseCase> iterator = joinRequests.iterator();
        while (iterator.hasNext()) {
            JoinClubUseCase joinRequest = iterator.next();
            joinRequest.unsubscribe();
            iterator.remove();
        }

        // Cancels any retry posted by scheduleRetry, the only work this handler posts.
        handler.removeCallbacksAndMessages(null);
        view = null;
    }

    /**
     * Loads clubs by given ids
     *
     * @param requestPurpose describes request purpose {@link com.syvonex.player.core.subscriber.LoadType}
     */
    public void loadClubsById(List<String> ids, LoadType requestPurpose) {
        if (view != null) {
            // requestPurpose should be LOAD_BY_ID_REFRESH or LOAD_BY_ID_DEFAULT;
            // ClubsByIdSubscriber only logs any other value.
            GetClubsUseCase clubsRequest = new GetClubsUseCase(clubApi, ids, requestPurpose);
            requests.add(clubsRequest);
            clubsRequest.subscribe(new ClubsByIdSubscriber(view, clubsRequest));
        } else {
            Log.e(LOG_TAG, "Can't get clubs by id; View == null");
        }
    }

    /**
     * Starts from the beginning of the data
     */
    public void queueRefresh(String query) {
        // In pull-to-refresh mode the request starts now; before the first attach it is queued
        // instead.
        if (pullToRefreshMode) {
            long delta = this.lastPullTime + 200;
            // Example: last pull at t=1000; a call at t=1150 with the same query, ignoring case,
            // is skipped because 1200 >= 1150, while a call at t=1250 or with another query
            // starts.
            if (delta >= System.currentTimeMillis() && this.query.equalsIgnoreCase(query)) {
                Log.e(LOG_TAG, " Skipping request because of repeating same request ");
            } else {
                setQuery(query);
                // Updates both the pull and refresh times, so refreshIfStale also waits out the
                // same 200 ms.
                markRequestTime();
                startRequest(new GetClubsUseCase(clubApi, query, this.location,
                        filter, 0, 10, LoadType.PULL_TO_REFRESH));
            }
        } else {
            // Repeat refresh, cancel pending request
            if (pendingRefresh != null) {
                // A queued refresh was never subscribed, so dropping it from the list is enough to
                // replace it with the newer one.
                requests.remove(pendingRefresh);
            }
            // Location and filter are taken now; a later setLocationFilter does not change the
            // queued request.
            pendingRefresh = new GetClubsUseCase(clubApi, query, this.location, filter, 0, 10, LoadType.REFRESH);
            requests.add(pendingRefresh);
        }
    }

    /**
     * Returns the url of the next page
     *
     * @return next page url
     */
    public String getNextPageUrl() {
        return nextPageUrl;
    }

    /**
     * Submits asynchronous join club request.
     * Result will be delivered to view,
     * after the request has completed.
     *
     * @param club      to join
     * @param position  of the item in RecyclerView
     * @param realmStore data store, where clubs will be saved after request completion
     * @param userInfo   to provide for request completion
     */
    public void joinClub(final Club club, final int position, final ClubRealmStore realmStore, final UserInfoModel userInfo) {

        // One join per club id at a time. Entries leave joinRequests in onCompleted or onError.
        for (JoinClubUseCase joinRequest : joinRequests) {
            if (joinRequest.clubId.equals(club.getClubID())) {
                Log.e(LOG_TAG, " Waiting join response for this club; Skipping this request");
                return;
            }
        }

        //noinspection ConstantConditions
        final ClubApi clubApi = appComponent.getApiClientFactory()
                .createService(apiConfig, ClubApi.class, authToken, GsonHolder.INSTANCE.getGson());


        // This request uses a client built just for this call from the same config and token, not
        // the shared clubApi field.
        final JoinClubUseCase request = new JoinClubUseCase(club.getClubID(), clubApi);
        joinRequests.add(request);
        request.subscribe(new JoinClubSubscriber(request, club, position, realmStore, userInfo, view));
    }

    /**
     * Loads next page of data
     */
    public void loadMore() {
        // Without an attached view nothing happens, not even the end-of-paging calls.
        if (view != null) {
            if (ValidationUtils.isNotBlank(getNextPageUrl())) {
                final GetClubsUseCase request = new GetClubsUseCase(clubApi, LoadType.LOAD_MORE, getNextPageUrl());
                requests.add(request);
                request.subscribe(new ClubsPageSubscriber(view, request));
                // updateData(null) runs right after subscribing, before any page arrives.
                view.updateData(null);
            } else {
                // No more paging available
                view.showData(null);
                view.hideLoading();
            }
        }
    }

    public boolean isPullToRefreshMode() {
        return pullToRefreshMode;
    }

    /**
     * Starts from the beginning of the data
     */
    public void pullRefresh(String query) {
        // Unlike queueRefresh, this has no 200 ms repeat check and no mode check; it only needs an
        // attached view.
        setQuery(query);
        if (view != null) {
            startRequest(new GetClubsUseCase(clubApi, query, this.location, filter, 0, 10, LoadType.PULL_TO_REFRESH));
        }
    }

    /**
     * Starts from the beginning of the data
     */
    public void refreshIfStale(String query) {
        setQuery(query);
        if (view != null) {
            // Example: last refresh at t=1000; a call at t=1150 fails 1200 < 1150 and schedules a
            // retry, while a call at t=1250 starts a request.
            if (lastRefreshTime + 200 < System.currentTimeMillis()) {
                markRefreshTime();
                startRequest(new GetClubsUseCase(clubApi, query, this.location, filter, 0, 10, LoadType.REFRESH));
            } else {
                // Query too soon, retry
                scheduleRetry();
            }
        }
    }

    /**
     * Only stores the values; they apply to requests built after this call.
     */
    public void setLocationFilter(Location currentLocation, int adapter) {
        this.location = currentLocation;
        this.filter = adapter;
    }

    private void clearNextPage() {
        // Cleared for every new list load so a next link from older results is not used to page
        // the new list.
        nextPageUrl = null;
        lastCursor = null;
    }

    private void startRequest(GetClubsUseCase request) {
        // Marked before the query check, so even an early return counts as a refresh for the 200
        // ms window.
        markRefreshTime();

        if (query == null || query.length() < 0) {
            return;
        }

        clearNextPage();

        requests.add(request);
        // The subscriber receives the view as it is at this moment.
        request.subscribe(new ClubsPageSubscriber(view, request));
        // Blocks scheduleRetry until the next setQuery clears the flag.
        requestInFlight = true;
    }

    /**
     * Schedules new request to fetch data
     */
    private void scheduleRetry() {
        // Clearing the handler first keeps at most one retry waiting.
        if (!requestInFlight) {
            handler.removeCallbacksAndMessages(null);
            // Example: refresh at t=1000, call at t=1050; the retry at about t=1150 is still too
            // soon and posts again, and the one at about t=1250 starts a request.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the retry runs, because a request may have started during
                    // the delay.
                    if (!requestInFlight) {
                        // Uses the query field as it is when the retry runs, not as it was when it
                        // was posted.
                        refreshIfStale(query);
                    }
                }
            }, 100);
        }
    }

    private void setLastCursor(String cursor) {
        this.lastCursor = cursor;
    }

    /**
     * Record  last request and refresh times
     */
    private void markRequestTime() {
        // One clock reading is used for both fields, so they match exactly.
        lastPullTime = System.currentTimeMillis();
        lastRefreshTime = lastPullTime;
    }

    /**
     * Sets new query
     */
    private void setQuery(String newQuery) {
        if (newQuery != null) {
            query = newQuery;
        } else {
            query = "";
        }
        // Any new query clears the in-flight flag, which lets scheduleRetry post again.
        requestInFlight = false;
    }

    private void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    private void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    private final class ClubsPageSubscriber extends ErrorSubscriber {

        private final GetClubsUseCase request;

        ClubsPageSubscriber(ClubListView<Object> view, GetClubsUseCase request) {
            super(view, "ClubsFromServerSubscriber", appComponent.getErrorProcessor());
            this.request = request;
        }

        @Override
        public void onCompleted() {
            // Does not call the superclass onCompleted; it only drops the request.
            requests.remove(request);
            Log.d("DefaultErrorSubscriber", "onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);

            if (view != null) {
                // A REFRESH failure gets no view call here beyond what the superclass does.
                switch (request.getLoadType()) {
                    case PULL_TO_REFRESH:
                        view.hideLoading();
                        view.showData(null);
                        break;
                    case LOAD_MORE:
                        view.showData(null);
                        break;
                }
            }

            requests.remove(request);
        }

        @Override
        public void onNext(Object clubsResponse) {
            // Assumes the use case emits a MappedResponse whose mappedObject is a List of Club.
            handleResponse((MappedResponse) clubsResponse);
        }

        public void handleResponse(MappedResponse<List<Club>> clubsResponse) {
            Log.d("DefaultErrorSubscriber", "onNext");
            if (view == null) {
                Log.e("DefaultErrorSubscriber", "View == null; Can't provide clubs ");
                return;

            } else if (!isNewerResponse()) {
                Log.i("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed");
                return;
            }

            List<Club> clubs = clubsResponse.mappedObject;
            LoadType requestPurpose = request.getLoadType();

            switch (requestPurpose) {
                case PULL_TO_REFRESH:
                    view.hideLoading();
                    view.showRefreshedClubs(clubs);
                    break;
                case LOAD_MORE:
                    // A null URL always counts as a new page. Example: lastCursor is "p2" and a
                    // response for "p2" arrives; it is dropped and nextPageUrl stays as it was.
                    if (request.url == null || !request.url.equals(lastCursor)) {
                        setLastCursor(request.url);
                        (view).showData(null);
                        view.showClubs(clubs);
                    } else {
                        // This page was already shown
                        return;
                    }
                    break;
                case REFRESH:
                    view.showRefreshedClubs(clubs);
                    (view).showData(null);
                    break;
                default:
                    // An unknown purpose is only logged, and control still reaches setNextPageUrl.
                    Log.e("DefaultErrorSubscriber", " Unknown RequestPurpose; purpose.name = " + requestPurpose.name());
            }

            // The next link is stored for refreshes as well as for loaded pages; links is assumed
            // non-null.
            setNextPageUrl(clubsResponse.links.next);
        }

        private boolean isNewerResponse() {
            // lastResponseTime is shared by every page subscriber. Example: it is 500 and this
            // request's timestamp is 700, so the response is accepted and the field becomes 700; a
            // later response from a request stamped 600 is rejected.
            if (lastResponseTime < request.getTimestamp()) {
                lastResponseTime = request.getTimestamp();
                return true;
            } else if (view != null) {
                // A rejected response still ends the spinner or paging indicator; a rejected
                // REFRESH gets no view call.
                switch (request.getLoadType()) {
                    case PULL_TO_REFRESH:
                        view.hideLoading();
                        break;
                    case LOAD_MORE:
                        (view).showData(null);
                        break;
                }
            }
            return false;
        }
    }

    private final class ClubsByIdSubscriber extends ErrorSubscriber {

        private final GetClubsUseCase request;

        ClubsByIdSubscriber(ClubListView<Object> view, GetClubsUseCase request) {
            super(view, "ClubsFromServerByIdSubscriber", appComponent.getErrorProcessor());
            this.request = request;
        }

        @Override
        public void onCompleted() {
            requests.remove(request);
            Log.d("DefaultErrorSubscriber", "onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            requests.remove(request);
            // Only a LOAD_BY_ID_REFRESH failure hides the loading indicator.
            if (request.getLoadType() == LoadType.LOAD_BY_ID_REFRESH && view != null) {
                view.hideLoading();
            }
        }

        @Override
        public void onNext(Object clubsResponse) {
            handleResponse((MappedResponse) clubsResponse);
        }

        /**
         * Unlike ClubsPageSubscriber, there is no staleness check and no next link is read.
         */
        public void handleResponse(MappedResponse<List<Club>> clubsResponse) {
            Log.d("DefaultErrorSubscriber", "onNext");

            if (view == null) {
                Log.e("DefaultErrorSubscriber", "Can't perform onNext(); ClubView == null;");
                return;
            }

            List<Club> clubs = clubsResponse.mappedObject;
            LoadType requestPurpose = request.getLoadType();
            switch (requestPurpose) {
                case LOAD_BY_ID_REFRESH:
                    view.hideLoading();
                    view.showRefreshedClubs(clubs);
                    break;
                case LOAD_BY_ID_DEFAULT:
                    view.showClubs(clubs);
                    break;
                default:
                    Log.e("DefaultErrorSubscriber", " Unknown RequestPurpose; purpose.name = " + requestPurpose.name());
            }
        }
    }

    /**
     * Special subscriber that handles join to club responses.
     */
    private class JoinClubSubscriber extends ErrorSubscriber {

        private final JoinClubUseCase request;
        private final Club club;
        private final int position;
        private final ClubRealmStore realmStore;
        private final UserInfoModel userInfo;

        JoinClubSubscriber(JoinClubUseCase request, Club club, int position, ClubRealmStore realmStore, UserInfoModel userInfo, ClubListView<Object> view) {
            super(view, "DefaultErrorSubscriber", appComponent.getErrorProcessor());
            this.request = request;
            this.club = club;
            this.position = position;
            this.realmStore = realmStore;
            this.userInfo = userInfo;
        }

        @Override
        public void onCompleted() {
            // this is when the request is actually done
            joinRequests.remove(request);
        }

        @Override
        public void onError(Throwable e) {
            // Dropping the request lets the same club be joined again.
            super.onError(e);
            joinRequests.remove(request);
            // The else belongs to the instanceof test: an HTTP error other than 409 gets no view
            // call here, while any non-HTTP error resets the item to OTHER.
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                // a 409 (Conflict) response is treated as a join request pending approval
                if (httpException.code() == 409) {
                    Club pendingClub = club;
                    // A new Club carrying only status, id, description and name is stored, not the
                    // object that was passed in.
                    final Club pendingClubClean = new Club();
                    pendingClubClean.setStatus(ClubStatus.PENDING);
                    pendingClubClean.setClubID(pendingClub.getClubID());
                    pendingClubClean.setDescription(pendingClub.getDescription());
                    pendingClubClean.setName(pendingClub.getName());

                    realmStore.addClubToCurrentUser(userInfo, pendingClubClean);

                    if (view != null) {
                        // Only the view is told PENDING; the passed-in club keeps its old status.
                        view.onClubStatusChanged(position, club, ClubStatus.PENDING);
                    }
                }
            } else {
                if (view != null) {
                    view.onClubStatusChanged(position, club, ClubStatus.OTHER);
                }
            }
        }

        @Override
        public void onNext(Object clubsResponse) {
            // Assumes the use case emits a JoinToClubEntity.
            handleJoinResponse((JoinToClubEntity) clubsResponse);
        }

        public void handleJoinResponse(JoinToClubEntity clubsResponse) {
            super.onNext(clubsResponse);

            // not every response will have a notification
            List<NotificationEntity> included = clubsResponse.getIncluded();
            NotificationEntity notification = null;
            int includedNotifications = 0;

            if (included != null) {
                for (NotificationEntity item : included) {
                    // Counts items of type "notification"; the last match is kept.
                    if (item.getType().equals("notification")) {
                        includedNotifications++;
                        notification = item;
                    }
                }
            }

            // exactly one notification entry is expected
            if (includedNotifications == 1) {
                NotificationEntity.AttributesEntity attributes = notification.getAttributes();

                if (attributes != null) {
                    NotificationEntity.AttributesEntity.ParamsEntity params = attributes.getParams();
                    if (params != null) {
                        // store the club for the current user with the reported status
                        final Club selectedClub = new Club();

                        // "approved" means the user has joined the club
                        ClubStatus clubStatus;
                        String status = params.getActionStatus();

                        // "approved" maps to JOINED; ClubStatus.fromString maps any other value.
                        if ("approved".equals(status)) {
                            clubStatus = ClubStatus.JOINED;
                        } else {
                            clubStatus = ClubStatus.fromString(status);
                        }

                        selectedClub.setStatus(clubStatus);
                        // Id and name come from the notification params, the description from the
                        // local club.
                        selectedClub.setClubID(params.getClubId());
                        selectedClub.setDescription(club.getDescription());
                        selectedClub.setName(params.getClubName());

                        realmStore.addClubToCurrentUser(userInfo, selectedClub);

                        // Updates the passed-in club so the list item shows the new status.
                        club.setStatus(clubStatus);

                        if (view != null) {
                            view.onClubStatusChanged(position, club, clubStatus);
                        }
                    }
                }
            }

            // Analytics runs only while a view is attached.
            if (view != null) {
                JSONObject properties = new com.syvonex.player.core.analytics.MixpanelPropertyBuilder(session)
                        .putStringOrDefault("ClubName", club.getName())
                        .getProperties();
                appComponent.getAnalytics().track("JoinClub", properties);
            }
        }
    }
}
