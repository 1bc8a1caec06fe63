/*
 * Searches and pages through the users of one club for a UsersListView. The forced, throttled,
 * refresh and attach paths all go through loadUsers, which resets paging and starts a first-page
 * UsersListRequest sorted by fullName,-clubStatus. fetchUsers instead follows the next link saved
 * from the last response. Each request gets a UsersListSubscriber stamped with its start time, and
 * only a response newer than any already processed reaches the view. A Handler retries throttled
 * searches, and cancelRequests empties the list of running requests.
 */
package com.syvonex.player.core.presentation.usermanagement;

import android.os.Handler;
import android.util.Log;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;
import com.syvonex.player.core.presentation.model.management.users.UsersManagementContainer;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.users.UsersListRequest;

import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsersManagementPresenter implements Presenter {

    public static final String TAG = "h";
    private final ApiHelper apiConfig;
    private final String apiTag;
    private final int pageSize;
    private UsersListView view;
    private String currentQuery;
    private UsersListRequest  currentRequest;

    private String lastQuery; // Last page link whose results were shown
    private String pendingQuery; // This is new query, which we got from links
    /**
     * Copy-on-write, so cancelRequests iterates a snapshot while subscribers remove their own
     * requests.
     */
    private List<UsersListRequest> requests = new CopyOnWriteArrayList<>();

    /**
     * Start time of the last first-page load. A throttled search runs only when more than 200 msec
     * have passed since it.
     */
    private long lastFetchTime = 0;
    private long lastForceTime = 0;
    /**
     * Request time of the newest response processed, written by subscribers in isNewestResponse.
     */
    private volatile long latestProcessedTime = 0;
    /**
     * Set once loadUsers sends a request and cleared by setCurrentQuery, so a pending retry only
     * runs if no load has started since the query changed.
     */
    private boolean isLoading = false;
    /**
     * Created on the constructing thread, so that thread needs a Looper, and retries run on it.
     */
    private Handler handler = new Handler();
    private final String clubId;
    private final ServiceLocator factory;

    public UsersManagementPresenter(String clubId, UsersListView view, int pageSize, ServiceLocator factory) {
        if (view == null) {
            throw new IllegalArgumentException("View cannot be null in constructor");
        }
        this.view = view;
        this.factory = factory;
        this.apiConfig = factory.getApiHelper();
        this.apiTag = factory.getAuthStorage().getAccessToken();
        this.clubId = clubId;
        this.pageSize = pageSize;
        this.currentQuery = null;
    }

    /**
     * Blank queries are ignored and the previous one is kept. Nothing loads until a search,
     * refresh or attach.
     */
    public void setQuery(String query) {
        if (ValidationUtils.isNotBlank(query)) {
            this.currentQuery = query;
        }
    }

    @Override
    public void onDetach() {
        cancelRequests();
        view = null;
    }

    // Forcing user search; the same query is skipped within 200 msec of the last forced one.
    public void searchUsers(String query) {
        long currentTime = System.currentTimeMillis();

        // On the first call lastForceTime is 0, so the time test fails and currentQuery is not
        // read. Example: a forced search for ann at 1000 makes ANN at 1150 skip, since 1200 >=
        // 1150, while ann at 1201 runs.
        if (lastForceTime + 200L >=
                currentTime && currentQuery.equalsIgnoreCase(query)
                ) {
            Log.d(TAG, "Skipping last force query because of timeOut");
            return;
        }

        setCurrentQuery(query);

        // Updates both times, so a throttled search also waits 200 msec after a forced one.
        markRequestTime(currentTime);

        loadUsers(query, currentTime);
    }

    // Runs the search at most once per 200 msec;
    // otherwise a retry is scheduled after 100 msec.
    public void searchUsersThrottled(String query) {

        long currentTime = System.currentTimeMillis();

        // Stores the query and clears isLoading before the throttle test, so a delayed retry picks
        // up this latest query.
        setCurrentQuery(query);

        // Example: with the last fetch at 1000, a call at 1100 fails because 1200 < 1100 is false,
        // so a retry is scheduled. A retry near 1200 fails again because the test is strict, and
        // one near 1300 loads.
        if (isThrottleExpired(currentTime)) {
            setLastFetchTime(currentTime);
            loadUsers(query, currentTime);
        } else {
            scheduleRetry();
        }
    }

    // Loads the next page from the pagination link
    public void fetchUsers() {
        UserApi apiService = factory.getApiClientFactory().createService(apiConfig, UserApi.class, apiTag, GsonHolder.INSTANCE.getGson());
        // Does nothing until a response has stored a next link. Paging is not reset and
        // pendingQuery is not cleared, so a repeat call requests the same link, and the
        // subscriber's lastQuery check stops it from being shown twice.
        if (pendingQuery != null) {
            currentRequest = new UsersListRequest(apiService, clubId, pendingQuery);
            if (view != null) {
                requests.add(currentRequest);
                currentRequest.subscribe(new UsersListSubscriber(view, currentRequest, System.currentTimeMillis(), pendingQuery));
                view.updateData(null);
            }
        }
    }

    public void refresh() {
        // Restarts from the first page: cancels everything, stamps the fetch time and clears
        // isLoading through setCurrentQuery before loading.
        cancelRequests();
        if (view != null) {
            long currentTime = System.currentTimeMillis();
            setLastFetchTime(currentTime);
            setCurrentQuery(currentQuery);
            loadUsers(currentQuery, currentTime);
            view.updateData(null);
        } else {
            Log.e(TAG, " Can't start presenter; userManagementView == null");
        }
    }

    @Override
    public void onAttach() {
        cancelRequests();
        if (view != null) {
            long currentTime = System.currentTimeMillis();
            setLastFetchTime(currentTime);
            setCurrentQuery(currentQuery);
            loadUsers(currentQuery, currentTime);
            view.updateData(null);
        } else {
            Log.e(TAG, " Can't start presenter; userManagementView == null");
        }
    }

    private void resetPaging() {
        pendingQuery = null;
        lastQuery = null;
    }

    private void loadUsers(String query, final long currentTime) {
        if (view != null) {

            resetPaging();
            UserApi apiService = factory.getApiClientFactory().createService(apiConfig, UserApi.class, apiTag, GsonHolder.INSTANCE.getGson());

            // A blank or null query is sent as null, which requests the unfiltered list.
            if (ValidationUtils.isNotBlank(query)) {
                currentRequest = new UsersListRequest(apiService, pageSize, null, clubId, query, "fullName,-clubStatus");
            } else {
                currentRequest = new UsersListRequest(apiService, pageSize, null, clubId, null, "fullName,-clubStatus");
            }
            // The subscriber gets a null query, which handleResponse treats as a first page shown
            // with filtered set to false.
            currentRequest.subscribe(new UsersListSubscriber(view, currentRequest, currentTime, null));
            requests.add(currentRequest);

            view.updateData(null);
            isLoading = true;
        } else {
            Log.e(TAG, " Can't executeSearch(); view == null");
        }
    }

    private void scheduleRetry() {
        // Retry only while no request has been sent for the current query
        if (!isLoading) {
            // Remove previous runnable.
            // We have only one runnable, with last search query.
            handler.removeCallbacksAndMessages(null);
            // Only one retry is ever pending, since earlier ones are removed first. The runnable
            // rechecks isLoading when it fires, because a load may have started during the 100
            // msec wait, and it reads currentQuery at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading) {
                        searchUsersThrottled(currentQuery);
                    }
                }
            }, 100);
        }
    }

    private void cancelRequests() {
        if (currentRequest != null) {
            currentRequest.unsubscribe();
        }
        ListIterator<UsersListRequest> iterator = requests.listIterator();
        while (iterator.hasNext()) {
            iterator.next().unsubscribe();
        }
        requests.clear();
    }

    private boolean isThrottleExpired(long currentTime) {
        return lastFetchTime + 200L < currentTime;
    }

    private void setLastQuery(String query) {
        lastQuery = query;
    }

    private void markRequestTime(long currentTime) {
        lastForceTime = currentTime;
        lastFetchTime = currentTime;
    }

    private void setCurrentQuery(String query) {
        currentQuery = query;
        isLoading = false;
    }

    private void setLastFetchTime(long time) {
        lastFetchTime = time;
    }

    private void setPendingQuery(String query) {
        pendingQuery = query;
    }

    private class UsersListSubscriber extends ErrorSubscriber {

        private final UsersListView view;
        private final String query;
        final long requestTime;
        private final UsersListRequest request;

        UsersListSubscriber(UsersListView view, UsersListRequest request, long requestTime, String query) {
            super(view, "DefaultErrorSubscriber", factory.getErrorProcessor());
            this.view = view;
            this.query = query;
            this.requestTime = requestTime;
            this.request = request;
        }

        @Override
        public void onNext(Object o) {
            UsersManagementContainer container = (UsersManagementContainer) o;
            handleResponse(container);
        }

        /**
         * Completion and error both end the loading display and drop the request from the tracked
         * list.
         */
        @Override
        public void onCompleted() {
            if (view != null) {
                view.showData(null);
                view.showLoading2();
            }
            requests.remove(request);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            if (view != null) {
                view.showData(null);
                view.showLoading2();
            }
            requests.remove(request);
        }

        public void handleResponse(UsersManagementContainer container) {

            // ErrorSubscriber sees every container, including ones skipped below.
            super.onNext(container);

            // Example: first-page request A starts at 1000 and B at 1300. If B answers first,
            // latestProcessedTime becomes 1300 and A is dropped. The time is recorded before the
            // view check, so it counts even when the view is gone.
            if (!isNewestResponse(requestTime)) {
                Log.d("DefaultErrorSubscriber", " Skipping server response; Newer data already processed");
                return;
            }

            if (view == null) {
                Log.d("DefaultErrorSubscriber", " Skipping server response; userManagementView == null");
                return;
            }

            List<UserToManage> users = container.getUserToManageList();
            if (users != null) {
                if (query != null) {
                    // A page link equal to lastQuery returns before showData and before the next
                    // link is updated.
                    if (query.equals(lastQuery)) {
                        // We already processed this query for pagination.
                        return;
                    }
                    setLastQuery(query);
                    view.showUsers(users, true);
                } else {
                    view.showUsers(users, false);
                }
            }

            view.showData(null);

            view.showLoading2();

            // Without a next link, pendingQuery keeps its value: null after a first page, or the
            // link just shown after a later page.
            if (container.getPaginationLinks() != null && container.getPaginationLinks().next != null) {
                setPendingQuery(container.getPaginationLinks().next);
            }
        }


        /**
         * Checks whether this response was requested later than any response processed so far,
         * and records its request time if so.
         *
         * @return whether this response is the newest one
         */
        private boolean isNewestResponse(long responseTime) {

            // The comparison is strict, so a response with the same request time as the one
            // already processed is dropped.
            if (latestProcessedTime < responseTime) {
                latestProcessedTime = responseTime;
                return true;
            }
            // We already have showed results from the latest response. Skip
            return false;
        }

    }

}
