/*
 * Playback event named hb; apart from that name it behaves exactly like AbstractPlaybackEvent.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class HeartbeatEvent extends AbstractPlaybackEvent {
	
	public HeartbeatEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "hb";
	}
}
