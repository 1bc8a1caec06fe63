// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

  /**
   * Loads what the source needs before its tracks are known (the playlist, or the media's first
   * bytes), off the player's thread; an IOException here fails the player's prepare.
   */
  void prepareSource() throws IOException;

  /** The tracks the player offers for this source; read by the player once prepared. */
  TrackGroupArray getTrackGroups();

  /** The media's length in milliseconds, or C.TIME_UNSET when it is not known. */
  default long getDurationMs() {
    return com.google.android.exoplayer2.C.TIME_UNSET;
  }
}
