// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

  public final int length;
  private final TrackGroup[] trackGroups;

  public TrackGroupArray(TrackGroup... trackGroups) {
    this.trackGroups = trackGroups;
    length = trackGroups.length;
  }

  public TrackGroup get(int index) {
    return trackGroups[index];
  }
}
