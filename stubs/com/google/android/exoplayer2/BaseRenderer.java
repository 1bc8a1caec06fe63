// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2;

public abstract class BaseRenderer implements Renderer {

  private final int trackType;
  /** Set by SimpleExoPlayer as its tracks and play state change. */
  int state = STATE_DISABLED;

  public BaseRenderer(int trackType) {
    this.trackType = trackType;
  }

  @Override
  public final int getTrackType() {
    return trackType;
  }

  @Override
  public final int getState() {
    return state;
  }
}
