/*
 * Base for playback events. It holds the player given at construction, plus player and view data
 * that a handler fills in later through the setters. It reports itself both as a playback event
 * and as internal.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.data.PlayerData2;
import com.mux.stats.sdk.data.PlayerData3;
import com.mux.stats.sdk.event.Event;

public class AbstractPlaybackEvent extends Event implements PlaybackListener {

	protected PlayerData3 playerData;
	protected ExtraData viewData;
	protected PlayerData2 player;
	
	public AbstractPlaybackEvent(PlayerData2 player) {
		this.player = player;
	}
	
	@Override
	public void setPlayerData(PlayerData3 playerData) {
		this.playerData = playerData;
	}
	
	@Override
	public void setViewData(ExtraData viewData) {
		this.viewData = viewData;
	}

	@Override
	public boolean isPlaybackEvent() {
		return true;
	}

	/**
	 * Because this returns true, a FilteredDispatcher drops these events unless a subclass
	 * overrides it; none of the subclasses here do.
	 */
	@Override
	public boolean isInternal() {
		return true;
	}

	@Override
	public PlayerData2 getPlayer() {
		return player;
	}
	
	public ExtraData getViewData() {
		return viewData;
	}
	
	public PlayerData3 getPlayerData() {
		return playerData;
	}

}
