package com.mux.stats.sdk.monitor;

/*
 * Marker for listeners that also handle view level events.
 */ 
public interface ViewListener extends EventListener {
}
