/*
 * Playback event named rebufferend; only that name sets it apart from RebufferStartEvent.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class RebufferEndEvent extends AbstractPlaybackEvent {

	public RebufferEndEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "rebufferend";
	}
}
