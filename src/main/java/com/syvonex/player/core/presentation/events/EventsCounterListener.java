/*
 * Callback through which a view receives each per-label event counter, including zero counters for
 * failed requests.
 */
package com.syvonex.player.core.presentation.events;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.event.EventsCounter;

public interface EventsCounterListener extends BaseView {
    void onCounterUpdated(EventsCounter counter);
}
