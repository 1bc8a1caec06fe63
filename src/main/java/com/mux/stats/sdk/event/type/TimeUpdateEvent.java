/*
 * Playback event named timeupdate, holding the player and any player or view data set later.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class TimeUpdateEvent extends AbstractPlaybackEvent {
	public TimeUpdateEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "timeupdate";
	}
	
}
