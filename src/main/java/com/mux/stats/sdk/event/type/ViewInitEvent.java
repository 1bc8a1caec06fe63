/*
 * Playback event named viewinit, constructed from a player like every other playback event here.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class ViewInitEvent extends AbstractPlaybackEvent {

	public ViewInitEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "viewinit";
	}
	
}
