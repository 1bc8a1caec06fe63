/*
 * Playback event named rebufferstart; everything except the name comes from AbstractPlaybackEvent.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class RebufferStartEvent extends AbstractPlaybackEvent {

	public RebufferStartEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "rebufferstart";
	}
	
}
