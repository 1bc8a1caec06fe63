/*
 * Event that merges each data object attached to it into one metadata map, while also keeping a
 * direct reference to each. Every setter first merges its argument into eventData and then stores
 * it, so eventData holds the combined values of everything set so far. toString prints those
 * values next to the event name. Only the view data, the player data and the merged map have
 * getters.
 */
package com.mux.stats.sdk.event;

import com.mux.stats.sdk.data.DataMap;
import com.mux.stats.sdk.data.ErrorData;
import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.data.MetadataContainer;
import com.mux.stats.sdk.data.PlayerData;
import com.mux.stats.sdk.data.PlayerData2;
import com.mux.stats.sdk.data.PlayerData3;
import com.mux.stats.sdk.data.VideoData;
import com.mux.stats.sdk.data.ViewMetrics;

public class TrackableEvent extends Event {
	/**
	 * Name given at construction. getName always returns the fixed label instead, so callers need
	 * getEventName for this value.
	 */
	private String name;
	
	private MetadataContainer eventData;

	private ExtraData viewData;

	private ErrorData errorData;

	private PlayerData2 playerData;

	private PlayerData contentData;

	private VideoData videoData;

	private PlayerData3 playerData3;

	private ViewMetrics viewMetrics;

	public TrackableEvent(String name) {
		this.name = name;
		// Starts as an empty map so that setters can merge into it from the first call.
		this.eventData = new DataMap();
	}

	private void addMetadata(MetadataContainer metadata) {
		eventData.merge(metadata);
	}


	@Override
	public String getName() {
		return "TrackableEvent";
	}

	public void setContentData(PlayerData contentData) {
		this.addMetadata(contentData);
		this.contentData = contentData;
	}

	public void setVideoData(VideoData videoData) {
		this.addMetadata(videoData);
		this.videoData = videoData;
	}

	public void setErrorData(ErrorData errorData) {
		this.addMetadata(errorData);
		this.errorData = errorData;
	}

	public void setPlayerData(PlayerData2 playerData) {
		this.addMetadata(playerData);
		this.playerData = playerData;
	}

	public void setPlayerData3(PlayerData3 playerData) {
		this.addMetadata(playerData);
		this.playerData3 = playerData;
	}

	public void setViewData(ExtraData viewData) {
		this.addMetadata(viewData);
		this.viewData = viewData;
	}
	
	public void setViewMetrics(ViewMetrics viewMetrics) {
		this.addMetadata(viewMetrics);
		this.viewMetrics = viewMetrics;
	}

	@Override
	public boolean isTrackable() {
		return true;
	}
	
	public String getEventName() {
		return name;
	}

	public MetadataContainer getEventData() {
		return eventData;
	}

	public ExtraData getViewData() {
		return viewData;
	}

	public PlayerData2 getPlayerData() {
		return playerData;
	}

	@Override
	public String toString() {	
		// For example, new TrackableEvent("play") prints TrackableEvent<play, followed by the
		// merged values and a closing bracket.
		return "TrackableEvent<" + name + ", " + eventData.getValues().toString() + ">";
	}
	
}
