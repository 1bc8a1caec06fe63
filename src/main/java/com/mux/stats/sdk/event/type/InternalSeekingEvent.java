/*
 * Playback event named internalseeking; only this name string sets it apart from SeekingEvent.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.PlayerData2;

public class InternalSeekingEvent extends AbstractPlaybackEvent {

	public InternalSeekingEvent(PlayerData2 player) {
		super(player);
	}

	@Override
	public String getName() {
		return "internalseeking";
	}
	
}
