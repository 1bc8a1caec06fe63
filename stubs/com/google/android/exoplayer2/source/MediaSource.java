// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.source;

public interface MediaSource {

  /** The tracks the player offers for this source; read by the player once prepared. */
  TrackGroupArray getTrackGroups();
}
