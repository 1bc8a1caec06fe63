// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2;

public interface Renderer {

  int STATE_DISABLED = 0;
  int STATE_ENABLED = 1;
  int STATE_STARTED = 2;

  int getTrackType();

  int getState();
}
