/*
 * Playback event named playing; all of its data handling lives in AbstractPlaybackEvent.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class PlayingEvent extends AbstractPlaybackEvent {

	public PlayingEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "playing";
	}
	

}
