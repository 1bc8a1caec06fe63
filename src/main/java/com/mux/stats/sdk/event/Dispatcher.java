/*
 * Contract for receivers that take a single Event2 and pass it on.
 */
package com.mux.stats.sdk.event;

public interface Dispatcher {
	public void dispatch(Event2 event);
}
