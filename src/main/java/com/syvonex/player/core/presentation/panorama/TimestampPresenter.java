/*
 * Fetches a playback timestamp for an event and passes it to a TimestampView. Callers must call
 * setTimestamp before onAttach. onAttach checks both values, cancels any earlier request, builds
 * an EventApi service and subscribes a TimestampSubscriber to a GetEventTimestampUseCase. The
 * subscriber shows the received pts. On error it shows the requested timestamp instead, with a
 * message if the full-message setting is on. It clears the loading flag either way. onDetach
 * unsubscribes and drops the view.
 */
package com.syvonex.player.core.presentation.panorama;

import android.util.Log;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.Timestamp;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.usecase.event.GetEventTimestampUseCase;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.sdk.StreamType;

public class TimestampPresenter implements Presenter {
    public static final String TAG = "g";
    public final String eventId;
    private TimestampView view;
    private final String baseUrl;
    private final ApiHelper apiRepository;
    private final ServiceLocator appComponent;
    private GetEventTimestampUseCase request;
    private boolean loading = false;
    private StreamType playMode;
    private Long timestamp;

    public TimestampPresenter(TimestampView view, ServiceLocator appComponent, String eventId) {
        SystemUtils.checkNotNull(view, "View cannot be null on presenter creation..");
        this.view = view;
        // baseUrl holds the access token read from auth storage and is passed as the third
        // argument to createService.
        this.baseUrl = appComponent.getAuthStorage().getAccessToken();
        this.apiRepository = appComponent.getApiHelper();
        this.eventId = eventId;
        this.appComponent = appComponent;
    }

    @Override
    public void onDetach() {
        if (request != null)
            request.unsubscribe();
        // Nothing here sets view again, so a later onAttach on this presenter only logs a warning.
        loading = false;
        view = null;
    }

    @Override
    public void onAttach() {
        // Both fields start as null and are set only by setTimestamp, so these checks fail if it
        // was never called.
        SystemUtils.checkNotNull(timestamp, "Specify the timestamp to be used");
        SystemUtils.checkNotNull(playMode, "Specify the play mode to be used");

        // Unsubscribing first keeps two requests from both delivering to the view when onAttach
        // runs again.
        if (request != null)
            request.unsubscribe();
        EventApi apiService = appComponent.getApiClientFactory().createService(apiRepository, EventApi.class, baseUrl, GsonHolder.INSTANCE.selectGson(false));
        this.request = new GetEventTimestampUseCase(apiService, eventId, timestamp, playMode);
        if (view != null) {
            // The subscriber copies the view, playMode and timestamp, so a later setTimestamp does
            // not affect a request already in flight.
            request.subscribe(new TimestampSubscriber(view, playMode, timestamp));
            loading = true;
        } else {
            Log.w(TAG, "start. view is null. Cannot proceed..");
        }
    }

    public boolean isLoading() {
        // True only after a subscription and until the first result, error or onDetach. A
        // presenter that was never attached reports false.
        return request != null && loading;
    }

    public void setTimestamp(long timestamp, StreamType playMode) {
        this.timestamp = timestamp;
        this.playMode = playMode;
    }

    private class TimestampSubscriber extends ErrorSubscriber {

        private final StreamType playMode;
        private TimestampView view;
        private final long timestamp;

        TimestampSubscriber(TimestampView view, StreamType playMode, long timestamp) {
            // The error processor is passed to ErrorSubscriber along with the view and tag.
            super(view, TimestampPresenter.this.TAG, appComponent.getErrorProcessor());
            this.playMode = playMode;
            this.view = view;
            this.timestamp = timestamp;

        }

        @Override
        public void onError(Throwable e) {
            if (view != null) {
                if (appComponent.getSettings().getFullMessage())
                    view.showError(SyvonexApplicationCore.getInstance().getConfig().resolveMessage(e));
                // On error the requested timestamp is shown as a fallback, so the view still gets
                // a position.
                view.showTimestamp(playMode, timestamp);
            }
            loading = false;
        }

        public void onTimestampReceived(Timestamp timestamp) {
            if (view != null) {
                // The server's pts replaces the requested timestamp.
                view.showTimestamp(playMode, timestamp.getPts().intValue());
            }
            loading = false;
        }

        @Override
        public void onNext(Object o) {
            // Every emitted item is cast to Timestamp, so any other type throws ClassCastException
            // here.
            onTimestampReceived((Timestamp)o);
        }
    }
}
