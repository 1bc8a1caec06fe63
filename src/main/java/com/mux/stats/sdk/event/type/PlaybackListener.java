/*
 * Event2 extension for events tied to a player: it exposes that player and accepts player and view
 * data from whoever handles the event.
 */
package com.mux.stats.sdk.event.type;

import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.data.PlayerData2;
import com.mux.stats.sdk.data.PlayerData3;
import com.mux.stats.sdk.event.Event2;

public interface PlaybackListener extends Event2 {
	public PlayerData2 getPlayer();
	public void setPlayerData(PlayerData3 data);
	public void setViewData(ExtraData data);
}
