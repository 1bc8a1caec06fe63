/*
 * Default IndexedItem that keeps its assigned index and ignores every event; subclasses override
 * handleEvent to react.
 */
package com.mux.stats.sdk.event;

public class IndexedItemBase implements IndexedItem {
	private int index;

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public void handleEvent(Event2 event) {
		
	}
	

}
