package com.syvonex.player.ui.event.player

/**
 * Playback state of the player. PlayerState and EditClipPlayerState parcel the ordinal, so the
 * declaration order must stay as it is.
 */
enum class PlaybackState {
    UNDEFINED,
    PLAYING,
    PAUSED,
}
