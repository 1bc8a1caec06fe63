/*
 * Item that can be registered with an indexed dispatcher: it stores the index it is given and
 * handles events.
 */
package com.mux.stats.sdk.event;

public interface IndexedItem {
	public int getIndex();
	public void setIndex(int index);
	public void handleEvent(Event2 event);
}
