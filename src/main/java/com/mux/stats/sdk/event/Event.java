package com.mux.stats.sdk.event;

/**
 * Base of every event. Its type is its name, and each kind answers false until a subclass says
 * otherwise.
 */
public abstract class Event implements Event2 {

	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getType() {
		return getName();
	}

	@Override
	public boolean isInternal() {
		return false;
	}

	@Override
	public boolean isPlaybackEvent() {
		return false;
	}

	@Override
	public boolean isViewEvent() {
		return false;
	}

	public boolean isErrorEvent() {
		return false;
	}

	public boolean isTrackable() {
		return false;
	}

	public boolean isViewMetricEvent() {
		return false;
	}

	public boolean isDataEvent() {
		return false;
	}

}
