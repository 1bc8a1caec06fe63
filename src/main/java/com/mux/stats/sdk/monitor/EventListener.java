package com.mux.stats.sdk.monitor;

import com.mux.stats.sdk.event.IndexedItem;

/** 
 * Interface for components that track things within a player - playtime,
 * rebuffering, etc.
 */
public interface EventListener extends IndexedItem {
}
