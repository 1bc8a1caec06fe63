package com.mux.stats.sdk.event;

/**
 * The contract every event meets: dispatchers and trackers read only these.
 */
public interface Event2 {
	public String getType();
	public boolean isInternal();
	public boolean isPlaybackEvent();
	public boolean isViewEvent();
}
