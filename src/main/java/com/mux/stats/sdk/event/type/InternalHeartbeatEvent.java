/*
 * Playback event named internalheartbeat; its player and view data come from the inherited fields
 * and setters.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class InternalHeartbeatEvent extends AbstractPlaybackEvent {
	
	public InternalHeartbeatEvent(PlayerData2 player) {
		super(player);
	}
	
	@Override
	public String getName() {
		return "internalheartbeat";
	}


}
