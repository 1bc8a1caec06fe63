/*
 * Started service that resolves an event id from its start intent and then either opens the event
 * player screen or shows a long toast. onStartCommand fetches the service locator and hands the id
 * and parsed label to an EventPresenter, which answers through the EventView callbacks below.
 * Binding is refused, and START_NOT_STICKY means a killed service is not restarted.
 */
package com.syvonex.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.panorama.EventPresenter;
import com.syvonex.player.core.presentation.panorama.EventView;
import com.syvonex.player.ui.event.EventActivity;

import syvonex.socialgoal.R;

public class EventAcquiringService extends Service implements EventView {
    public static final String TAG = EventAcquiringService.class.getSimpleName();
    private ServiceLocator component;

    /**
     * The extra keys set here must match the ones read back in onStartCommand.
     */
    public static Intent createIntent(Context context, String eventId, String eventLabel) {
        Intent startIntent = new Intent(context, EventAcquiringService.class);
        startIntent.putExtra("extraEventId", eventId);
        startIntent.putExtra("extraEventLabel", eventLabel);
        return startIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("use startService");
    }

    /**
     * As a presenter callback, this tells the user that the event does not exist.
     */
    @Override
    public void showLoading3() {
        component.getToastProvider().showToast(R.string.error_event_not_exists, Toast.LENGTH_LONG, 1);
    }

    /**
     * Shows the "not available" toast, and is also called directly when the start intent has no
     * event id.
     */
    @Override
    public void hideLoading2() {
        component.getToastProvider().showToast(R.string.error_event_is_not_available_notification, Toast.LENGTH_LONG, 1);
    }

    @Override
    public void showEvent(Event event) {
        // A VOD status is passed to EventActivity as 1, and any other status as 0.
        boolean isVod = EventsLabelStatus.VOD == event.getEventsLabelStatus();
        // Either an HD URL or a panorama URL is enough to open the player; with neither, the user
        // only sees a toast.
        if (event.getHdUrl() != null || event.getPanoUrl() != null) {
            Intent intent = EventActivity.IntentFactory.createIntent(this, event, isVod ? 1 : 0, true, 1);
            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP drops
            // any activities above an existing EventActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            component.getToastProvider().showToast(R.string.error_event_is_not_available_notification, Toast.LENGTH_LONG, 1);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // A null intent is ignored and no toast is shown.
        if (intent != null) {
            // Set before the presenter is attached and before hideLoading2 below, because the view
            // callbacks above read it.
            component = SyvonexApplication.getInstance2().getComponent();
            String eventId = intent.getStringExtra("extraEventId");
            if (eventId != null) {
                String label = intent.getStringExtra("extraEventLabel");
                EventLabel eventLabel = EventLabel.Companion.fromString(label);
                EventPresenter presenter = new EventPresenter(component, this, eventId, eventLabel);
                presenter.onAttach();
            } else {
                hideLoading2();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showEmpty() {

    }

}
