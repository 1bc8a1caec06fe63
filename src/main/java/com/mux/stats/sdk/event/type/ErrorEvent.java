/*
 * Playback event reported under the name error, built from the player passed in.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class ErrorEvent extends AbstractPlaybackEvent {

	public ErrorEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "error";
	}
	
}
