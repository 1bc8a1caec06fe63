/*
 * Loads statistics for a list of clubs and hands each result to a ClubStatisticsView. The
 * constructor builds one UserApi service from the access token. Each search then creates a
 * UserStatisticsRequest, subscribes a ClubStatisticsSubscriber to it, and keeps it in a
 * synchronized list until it completes or fails. onAttach searches the ids given through
 * setClubIds. onDetach cancels every search and nulls both the list and the view, and later calls
 * check for that null list before doing any work.
 */
package com.syvonex.player.core.presentation.usermanagement;

import android.util.Log;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.users.UserStatisticsRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClubStatisticsPresenter implements Presenter {
    public static final String TAG = "g";
    private final String apiTag;
    private ClubStatisticsView view;
    private final ApiHelper apiConfig;
    /**
     * Requests still running. Each subscriber removes its own request on completion or error, and
     * onDetach sets this to null to mark the presenter destroyed.
     */
    private List<UserStatisticsRequest> searches = Collections.synchronizedList(new LinkedList<UserStatisticsRequest>());
    /**
     * The most recently started request, which cancelSearches unsubscribes separately from the
     * list.
     */
    private UserStatisticsRequest currentSearch;
    private ErrorProcessor scheduler;
    private final UserApi apiService;
    private List<String> clubIds = new LinkedList<String>();

    public ClubStatisticsPresenter(ClubStatisticsView statisticsView, ServiceLocator factory) {
        if (statisticsView == null) {
            throw new IllegalArgumentException("View cannot be null in constructor");
        }
        if (clubIds == null) {
            throw new IllegalArgumentException("clubsIdList cannot be null in constructor");
        }
        this.view = statisticsView;
        this.apiConfig = factory.getApiHelper();
        this.apiTag = factory.getAuthStorage().getAccessToken();
        this.scheduler = factory.getErrorProcessor();

        this.apiService = factory.getApiClientFactory().createService(apiConfig, UserApi.class, apiTag, GsonHolder.INSTANCE.getGson());
    }

    /**
     * Cancels running searches first so results for the old ids cannot reach the view, then copies
     * the ids into the presenter's own list for the next onAttach.
     */
    public void setClubIds(List<String> clubIds) {
        this.cancelSearches();
        this.clubIds.clear();
        this.clubIds.addAll(clubIds);
    }

    @Override
    public void onAttach() {
        this.cancelSearches();
        if (searches == null) {
            Log.e(TAG, "Presenter is already destroyed");
            return;
        }
        executeSearch3(clubIds);
    }

    /**
     * Unlike onAttach, this does not cancel earlier searches, so several can run at once and each
     * result reaches the view as it arrives.
     */
    public void searchClubs(List<String> clubIds){
        if (searches == null) {
            Log.e(TAG, "Presenter is already destroyed");
            return;
        }
        executeSearch3(clubIds);
    }

    public void searchClub(String clubId){
        searchClubs(Collections.singletonList(clubId));
    }

    @Override
    public void onDetach() {
        this.cancelSearches();
        searches = null;
        view = null;
    }

    /**
     * With a null view this only logs, so no request is made after onDetach.
     */
    private void executeSearch3(List<String> clubIds) {
        if (view != null) {
            currentSearch = new UserStatisticsRequest(apiService, clubIds);
            currentSearch.subscribe(new ClubStatisticsSubscriber(view, currentSearch));
            searches.add(currentSearch);
        } else {
            Log.e(TAG, " Can't executeSearch(); view == null");
        }
    }

    private void cancelSearches() {
        if (currentSearch != null) {
            currentSearch.unsubscribe();
        }
        // The list is gone once the presenter has been detached.
        if (searches == null) {
            return;
        }
        // Unsubscribes every tracked request, then clears the list so the next search starts from
        // empty.
        for (UseCase search : searches) {
            search.unsubscribe();
        }
        searches.clear();
    }

    /**
     * Hands the shared ErrorProcessor to ErrorSubscriber and removes its own request from the
     * tracking list when the stream ends.
     */
    private class ClubStatisticsSubscriber extends ErrorSubscriber {


        private final ClubStatisticsView view;
        private final UserStatisticsRequest search;

        ClubStatisticsSubscriber(ClubStatisticsView view, UserStatisticsRequest search) {
            super(view, "DefaultErrorSubscriber", ClubStatisticsPresenter.this.scheduler);
            this.view = view;
            this.search = search;
        }

        /**
         * Each emitted item must be a ClubStatisticInfo; any other type fails the cast with
         * ClassCastException.
         */
        @Override
        public void onNext(Object o) {
            ClubStatisticInfo clubs = (ClubStatisticInfo) o;

            handleStatistics(clubs);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            searches.remove(search);
        }

        @Override
        public void onCompleted() {
            searches.remove(search);
        }

        public void handleStatistics(ClubStatisticInfo clubs) {

            if (view == null) {
                Log.d("DefaultErrorSubscriber", " Skipping server response; userManagementView == null");
                return;
            }

            view.showClubStatistics(clubs);

        }

    }
}
