// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2;

/** Never thrown here: with nothing decoded or loaded, playback cannot fail. */
public final class ExoPlaybackException extends Exception {
}
