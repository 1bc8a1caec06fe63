/*
 * Playback event named viewend, with no behaviour beyond its name.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class ViewEndEvent extends AbstractPlaybackEvent {

	public ViewEndEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "viewend";
	}
	
}
