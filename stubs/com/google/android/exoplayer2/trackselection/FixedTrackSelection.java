// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection extends BaseTrackSelection {

  public static final class Factory implements TrackSelection.Factory {

    @Override
    public FixedTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
      return new FixedTrackSelection(group, tracks[0]);
    }
  }

  private FixedTrackSelection(TrackGroup group, int track) {
    super(group, track);
  }
}
