/*
 * Indexed item that wraps a Dispatcher and forwards to it only those events that do not report
 * themselves as internal.
 */
package com.mux.stats.sdk.event;

public class FilteredDispatcher extends IndexedItemBase {
	private Dispatcher dispatcher;

	public FilteredDispatcher(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	@Override
	public void handleEvent(Event2 event) {
		if (!event.isInternal()) {
			dispatcher.dispatch(event);
		}
	}
}
