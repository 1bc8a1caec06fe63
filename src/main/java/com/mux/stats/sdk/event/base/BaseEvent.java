/*
 * Plain holder for the data blocks of one event: player, heartbeat, error, content and view
 * metrics values. Each block is set and read on its own, with no merging or checks. It reports
 * itself as a data event, and any block that was never set reads back as null.
 */
package com.mux.stats.sdk.event.base;

import com.mux.stats.sdk.data.ErrorData;
import com.mux.stats.sdk.data.PlayerData;
import com.mux.stats.sdk.data.PlayerData3;
import com.mux.stats.sdk.data.VideoData;
import com.mux.stats.sdk.data.ViewMetrics;
import com.mux.stats.sdk.event.Event;

public class BaseEvent extends Event {
	private PlayerData3 playerData;
	/**
	 * Heartbeat data is held as VideoData and is reached only through setHeartbeatData and
	 * getHeartbeatData.
	 */
	private VideoData heartbeatData;
	private ErrorData errorData;
	private PlayerData contentData;
	private ViewMetrics viewMetrics;


	public void setContentData(PlayerData contentData) {
		this.contentData = contentData;
	}

	public void setHeartbeatData(VideoData heartbeatData) {
		this.heartbeatData = heartbeatData;
	}
	
	public void setErrorData(ErrorData errorData) {
		this.errorData = errorData;
	}
	
	public void setPlayerData(PlayerData3 playerData) {
		this.playerData = playerData;
	}
	
	public void setViewMetrics(ViewMetrics viewMetrics) {
		this.viewMetrics = viewMetrics;
	}

	@Override
	public boolean isDataEvent() {
		return true;
	}

	public ViewMetrics getViewMetrics() {
		return viewMetrics;
	}

	public ErrorData getErrorData() {
		return errorData;
	}
	
	public VideoData getHeartbeatData() {
		return heartbeatData;
	}

	public PlayerData getContentData() {
		return contentData;
	}
	
	public PlayerData3 getPlayerData() {
		return playerData;
	}

}
