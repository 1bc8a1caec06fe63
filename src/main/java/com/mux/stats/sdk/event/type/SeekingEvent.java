/*
 * Playback event named seeking; it is marked internal through the inherited flag.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class SeekingEvent extends AbstractPlaybackEvent {

	public SeekingEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "seeking";
	}
	
}
