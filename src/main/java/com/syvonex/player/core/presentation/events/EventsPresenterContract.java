/*
 * Declares the presenter actions for loading a label, refreshing all labels and rereading one
 * label from cache, plus the 30 s refresh and 10 s update periods in milliseconds.
 */
package com.syvonex.player.core.presentation.events;

import com.syvonex.player.core.presentation.EventPresenter;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.concurrent.TimeUnit;

public interface EventsPresenterContract extends EventPresenter {
    long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);
    long UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);

    void loadLabel(EventLabel label);

    void refreshAll();

    void loadLabelFromCache(EventLabel label);
}
