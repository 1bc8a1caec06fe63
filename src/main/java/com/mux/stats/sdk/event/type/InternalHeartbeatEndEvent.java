/*
 * Playback event named internalheartbeatend, created from a player and otherwise identical to its
 * AbstractPlaybackEvent base.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class InternalHeartbeatEndEvent extends AbstractPlaybackEvent {

	public InternalHeartbeatEndEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "internalheartbeatend";
	}
	
}
