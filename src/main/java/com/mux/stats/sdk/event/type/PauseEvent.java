/*
 * Playback event named pause, carrying the player it was constructed with.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class PauseEvent extends AbstractPlaybackEvent {

	public PauseEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "pause";
	}
	
}
