/*
 * Callbacks telling a listener that an event's download started or finished.
 */
package com.syvonex.player.core.presentation.download;

import com.syvonex.player.core.presentation.model.Event;

public interface EventActionListener {
	void onEventDownloadStarted(Event event);

	void onEventDownloadFinished(Event event);
}
