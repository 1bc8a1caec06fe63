/*
 * Playback event named playerready, wrapping the player given to its constructor.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class PlayerReadyEvent extends AbstractPlaybackEvent {

	public PlayerReadyEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "playerready";
	}
	

}
