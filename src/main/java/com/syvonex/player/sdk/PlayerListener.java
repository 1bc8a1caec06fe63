package com.syvonex.player.sdk;

/**
 * Listen for player state
 */
public interface PlayerListener {
    /**
     * Invoked when ready to accept API commands
     */
    void onReady();

    /**
     * Error happened in the player
     * @param e - thrown exception
     */
    void onError(Exception e);

    /**
     * Player state changed
     * @param state - new player state
     */
    void onStateChanged(int state);

    /**
     * New player created and is ready to use
     * @param player - reference to the actual player
     */
    void onPlayerChanged(com.google.android.exoplayer2.SimpleExoPlayer player);

    /**
     * Invoked when the media finished playing
     */
    void onCompleted();
}
