/*
 * Leaves a club on the server and mirrors the outcome in local storage, the attached view and
 * analytics. The constructor builds one ClubApi client from the service locator, using the access
 * token read at that moment. leaveClub starts a LeaveClubUseCase, records it in requests and
 * subscribes a LeaveClubSubscriber. On a response, that subscriber removes the club from the
 * store, marks it OTHER, notifies the view and tracks an event. Each subscriber drops its own
 * request when it finishes or fails. onDetach unsubscribes and drops every remaining request and
 * clears the view, so later callbacks skip all view calls.
 */
package com.syvonex.player.core.presentation.clubs;

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder;
import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.clubs.LeaveClubEntity;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.subscriber.clubs.LeaveClubUseCase;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClubLeavePresenter implements Presenter {
    private static final String TAG = "g";
    /**
     * Use cases still running; a subscriber removes its own entry on completion or error, and
     * onDetach empties the list.
     */
    private final List<UseCase> requests;
    private final ServiceLocator appComponent;
    private final ClubRealmStore realmStore;
    private final ClubApi clubApi;
    /**
     * Not final because onDetach sets it to null; every later use checks for null first.
     */
    private LeaveClubView view;

    public ClubLeavePresenter(ServiceLocator appComponent, ClubRealmStore realmStore, LeaveClubView view) {
        SystemUtils.checkNotNull(appComponent);

        String authToken = appComponent.getAuthStorage().getAccessToken();
        requests = new LinkedList<>();

        this.realmStore = realmStore;
        this.appComponent = appComponent;
        ApiHelper apiConfig = appComponent.getApiHelper();
        SystemUtils.checkNotNull(view);
        this.view = view;
        // The client keeps the token read above, so this presenter keeps sending that token for
        // its whole life.
        clubApi = appComponent.getApiClientFactory().createService(apiConfig,
                ClubApi.class, authToken, GsonHolder.INSTANCE.getGson());
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        // Removing through the iterator drops each request while walking the list, leaving it
        // empty.
        Iterator<UseCase> iterator = requests.iterator();
        while (iterator.hasNext()) {
            UseCase request = iterator.next();
            request.unsubscribe();
            iterator.remove();
        }

        view = null;
    }

    /**
     * Does nothing without an attached view, so no leave request starts after onDetach; club must
     * be non-null because its id is read at once.
     */
    public void leaveClub(final Club club) {
        if (view != null) {
            String clubID = club.getClubID();

            LeaveClubUseCase request = new LeaveClubUseCase(clubApi, clubID);
            requests.add(request);
            request.subscribe(new LeaveClubSubscriber(request, realmStore, club));
        }
    }

    private class LeaveClubSubscriber extends ErrorSubscriber {

        private final UseCase request;
        private final ClubRealmStore realmStore;
        private final Club club;

        LeaveClubSubscriber(UseCase request, ClubRealmStore realmStore, Club club) {
            super(view, "LeaveClubSubscriber", appComponent.getErrorProcessor(), true);
            this.request = request;
            this.realmStore = realmStore;
            this.club = club;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            // Dropping the finished request keeps onDetach from unsubscribing a use case that is
            // already done.
            requests.remove(request);
        }

        @Override
        public void onError(Throwable e) {
            // The superclass error handling runs first, then the request is dropped, then the view
            // is told the leave failed.
            super.onError(e);
            requests.remove(request);
            if (view != null) {
                view.onLeaveFailed(club);
            }
        }

        @Override
        public void onNext(Object clubsResponse) {
            // Assumes the use case emits a LeaveClubEntity; any other type would throw
            // ClassCastException here.
            handleLeaveResponse((LeaveClubEntity) clubsResponse);
        }

        public void handleLeaveResponse(LeaveClubEntity leaveClubEntity) {
            super.onNext(leaveClubEntity);

            // The store is updated before the view hears of success, so a view that rereads the
            // store no longer finds the club.
            realmStore.removeClub(club);

            // The same Club instance is handed to the view, so the view sees it already marked
            // OTHER.
            club.setStatus(ClubStatus.OTHER);

            if (view != null) {
                view.onLeaveSucceeded(club);
            }

            // Tracked even when the view is detached, since this call is outside the null check.
            appComponent.getAnalytics().track("LeaveClub", new MixpanelPropertyBuilder(appComponent.getExceptionLogger())
                    .putStringOrDefault("ClubName", club.getName())
                    .getProperties());
        }
    }
}
