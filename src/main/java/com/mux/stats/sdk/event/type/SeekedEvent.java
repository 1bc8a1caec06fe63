/*
 * Playback event named seeked, built around the player passed in.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class SeekedEvent extends AbstractPlaybackEvent {

	public SeekedEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "seeked";
	}
	
}
