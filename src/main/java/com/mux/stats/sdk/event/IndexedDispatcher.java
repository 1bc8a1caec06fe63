/*
 * Sends each event to the registered items in the order they were added, keyed by a growing index.
 * After all items have seen the event, it removes those whose index is listed in indexSet.
 */
package com.mux.stats.sdk.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class IndexedDispatcher implements Dispatcher {
	/**
	 * Next index to hand out; it only grows, and clear does not reset it, so items added after a
	 * clear get new indices.
	 */
	private int nextIndex = 0;
	private ConcurrentHashMap<Integer, IndexedItem> items;
	private HashSet<Integer> indexSet;
	
	public IndexedDispatcher() {
		items = new ConcurrentHashMap<Integer, IndexedItem>();
		indexSet = new HashSet<Integer>();
		
	}

	@Override
	public void dispatch(Event2 event) {
		ArrayList<Integer> removeIndexList = new ArrayList<Integer>();
		// Walks every index issued so far; slots that were removed return null from the map and
		// are skipped.
		for (int i=0; i < nextIndex; i++) {
			IndexedItem item = items.get(i);
			if (item != null) {
				item.handleEvent(event);
				int itemIndex = item.getIndex();
				if (indexSet.contains(itemIndex)) {
					removeIndexList.add(itemIndex);
				}
			}
		}
		
		// Removal waits until after the loop, so every item sees the event before any is dropped.
		for (int index : removeIndexList) {
			items.remove(index);
		}
		
	}
	
	public void add(IndexedItem item) {
		item.setIndex(nextIndex);
		items.put(nextIndex++, item);
	}
	
	public void clear() {
		items = new ConcurrentHashMap<Integer, IndexedItem>();
		indexSet = new HashSet<Integer>();
	}


}
