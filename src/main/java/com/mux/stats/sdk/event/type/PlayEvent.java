/*
 * Playback event named play; it inherits the internal and playback flags unchanged.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class PlayEvent extends AbstractPlaybackEvent {

	public PlayEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "play";
	}

}
