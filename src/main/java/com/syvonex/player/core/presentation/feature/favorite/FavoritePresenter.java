/*
 * Sends favorite requests for events and keeps the local state in step with the server's reply.
 * addFavorite creates a SetFavoriteUseCase and tracks it in subscriptions until it completes or
 * fails, and onDetach cancels whatever is still tracked. On success the returned user info is
 * saved, and the event counts as favorite exactly when its unique id appears in the favorite ids.
 * That flag then updates the optional FAVORITE list in eventsByLabel, the event cache and the
 * listener. An HTTP 404 or 409 instead notifies the listener and restarts mePresenter to reload
 * the user.
 */
package com.syvonex.player.core.presentation.feature.favorite;

import android.util.Log;

import com.syvonex.player.core.Resources2;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.cache.realm.CachedString;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.presentation.profile.MePresenter;
import com.syvonex.player.core.presentation.profile.MeView;
import com.syvonex.player.core.presentation.profile.UserInfoView;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.usecase.event.SetFavoriteUseCase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public class FavoritePresenter implements Presenter {

    private static final String TAG = "a";

    static String getTag() {
        return TAG;
    }

    private final ApiHelper apiService;
    private final ClubRealmStore userDataRepository;
    /**
     * Optional map supplied through setEventsByLabel; the stored reference is used directly, so
     * the caller's FAVORITE list is changed in place.
     */
    private Map<EventLabel, List<Event>> eventsByLabel;
    private final EventCache eventDao;
    private UserInfoView view;
    private FavoriteListener listener;
    private final ToastProvider toastProvider;
    /**
     * Holds the access token from auth storage and is passed to createApi for each request.
     */
    private final String userId;
    /**
     * Requests still running; addFavorite adds them, completion or error removes them, and
     * onDetach unsubscribes whatever remains.
     */
    private List<UseCase> subscriptions = new LinkedList<>();

    /**
     * View handed to mePresenter: a failure shows a toast, and loaded user info is forwarded to
     * the listener when one is set.
     */
    private final MeView userDataCallback = new MeView() {
        @Override
        public void showError() {
            toastProvider.showToast(Resources2.Strings.error_user_data_update_failed, 1, 0);
        }

        @Override
        public void showMe(UserInfoModel userInfo) {
            if (listener!=null) {
                listener.onUserInfoUpdated(userInfo);
            }
        }
    };
    private MePresenter mePresenter;
    private final ServiceLocator appComponent;

    public FavoritePresenter(ServiceLocator appComponent,
            ClubRealmStore userDataRepository,
            EventCache eventDao,
            UserInfoView view,
            FavoriteListener listener) {
        this.view = view;
        this.userDataRepository = userDataRepository;
        this.eventDao = eventDao;

        toastProvider = appComponent.getToastProvider();
        userId = appComponent.getAuthStorage().getAccessToken();
        this.listener = listener;
        apiService = appComponent.getApiHelper();

        mePresenter = new MePresenter(appComponent, view, userDataCallback);
        this.appComponent = appComponent;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
        Log.d(getTag(), "destroy");
        mePresenter.onDetach();

        // Unsubscribes and removes each pending request through the iterator, which leaves the
        // list empty.
        for (Iterator<UseCase> iterator = subscriptions.iterator(); iterator.hasNext(); ) {
            UseCase subscription = iterator.next();
            subscription.unsubscribe();
            iterator.remove();
        }
    }
    public void setEventsByLabel(Map<EventLabel, List<Event>> eventsByLabel) {
        this.eventsByLabel = eventsByLabel;
    }

    /**
     * Builds a fresh EventApi for each call and sends the event's current favorite flag with its
     * unique id.
     */
    public void addFavorite(Event event) {
        EventApi eventApi = appComponent.getApiClientFactory().createApi(apiService, EventApi.class, userId, GsonHolder.INSTANCE.getGson());
        final SetFavoriteUseCase favoriteRequest = new SetFavoriteUseCase(event.getUniqueId(), event.isFavorite(), eventApi);
        subscriptions.add(favoriteRequest);
        favoriteRequest.subscribe(new FavoriteUpdateSubscriber(view, favoriteRequest, event));
    }


    /**
     * Handles the server's reply to one favorite request, keeping both the request, so it can
     * remove it from subscriptions, and the event whose state it updates.
     */
    private class FavoriteUpdateSubscriber extends ErrorSubscriber<UserInfoEntity> {
        private final SetFavoriteUseCase favoriteRequest;
        private final Event event;

        FavoriteUpdateSubscriber(BaseView view, SetFavoriteUseCase favoriteRequest, Event event) {
            super(view, "FavoriteUpdateSubscriber", appComponent.getErrorProcessor());
            this.favoriteRequest = favoriteRequest;
            this.event = event;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            Log.d(getTag(), "onCompleted");
            subscriptions.remove(favoriteRequest);
        }

        @Override
        public void onError(Throwable error) {
            Log.d(getTag(), "onError");
            subscriptions.remove(favoriteRequest);

            // Errors other than HttpException get the default error handling
            if (error instanceof HttpException) {
                int code = ((HttpException) error).code();
                // 404 and 409 skip the default error handling: the listener hears about the event,
                // and mePresenter is restarted to reload user data through userDataCallback.
                if (code == 404 || code == 409) {
                    Log.e(getTag(), "Error while add/delete FAVORITE; Updating User DB");
                    listener.onFavoriteChanged(event);
                    mePresenter.onAttach();
                } else {
                    super.onError(error);
                }
            } else {
                super.onError(error);
            }
        }

        @Override
        public void onNext(UserInfoEntity userInfoEntity) {
            handleUserInfo(userInfoEntity);
        }

        /**
         * Favorite status comes from the server's list and not from the request: with favorite ids
         * a and b, an event with id b becomes favorite, and any other id becomes not favorite.
         */
        public void handleUserInfo(UserInfoEntity userInfoEntity) {
            super.onNext(userInfoEntity);
            Log.d(getTag(), "onNext");
            UserInfoModel userInfo = UserInfoMapper.fromServerApi(userInfoEntity);
            userDataRepository.saveUserInfo(userInfo);

            boolean isFavorite = false;
            List<CachedString> favorites = userInfo.getFavoriteIds();
            for (CachedString fav : favorites) {
                if (fav.getValue().equals(event.getUniqueId())) {
                    isFavorite = true;
                    break;
                }
            }
            event.setFavorite(isFavorite);
            updateFavoritesList(event);
            updateDatabase(event);

            if (listener != null) {
                listener.onUserInfoUpdated(userInfo);
                listener.onFavoriteChanged(event);
            }
        }

        /**
         * A non-favorite event has its FAVORITE cache entry deleted by the key built from the
         * label and id; a favorite event is added to the cache.
         */
        private void updateDatabase(Event event) {
            if (!event.isFavorite()) {
                Log.d(getTag(), "Adding single FAVORITE event to Database event.name=" + event.getName() + " id=" + event.getUniqueId());
                eventDao.deleteByKey(EventModel.buildLabelKey(EventLabel.FAVORITE, event.getUniqueId()));
            } else {
                Log.d(getTag(), "Deleting single FAVORITE event to Database event.name=" + event.getName() + " id=" + event.getUniqueId());
                eventDao.addToFavorites(event);
            }
        }

        /**
         * Keeps the FAVORITE list in eventsByLabel in step and does nothing when the map or that
         * list is absent.
         */
        private void updateFavoritesList(Event event) {
            if (eventsByLabel == null) {
                return;
            }
            List<Event> events = eventsByLabel.get(EventLabel.FAVORITE);
            if (events==null) {
                return;
            }
            for (int i = 0; i < events.size(); i++) {
                Event cachedEvent = events.get(i);
                // An event already listed is marked favorite, or removed when it is no longer a
                // favorite; either way the method stops here.
                if (cachedEvent.getUniqueId().equals(event.getUniqueId())) {
                    if (event.isFavorite()) {
                        cachedEvent.setFavorite(true);
                    } else {
                        events.remove(i);
                    }
                    return;
                }
            }
            // A new favorite goes in front of the first event whose start time is not later than
            // its own, which keeps the list newest first: with start times 300, 200 and 100, an
            // event at 250 lands at index 1. If every event starts later, it is appended, and an
            // unlisted non-favorite is ignored.
            if (event.isFavorite()) {
                for(int i=0; i<events.size(); i++) {
                    Event cachedEvent = events.get(i);
                    if (cachedEvent.getStartDate().getTime()<=event.getStartDate().getTime()) {
                        events.add(i, event);
                        return;
                    }
                }
                events.add(event);
            }
        }
    }
}
