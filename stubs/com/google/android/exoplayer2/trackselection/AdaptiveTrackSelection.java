// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Selects the given tracks; with no bandwidth measured it never switches between them. */
public final class AdaptiveTrackSelection extends BaseTrackSelection {

  public static final class Factory implements TrackSelection.Factory {

    public Factory(DefaultBandwidthMeter bandwidthMeter) {
    }

    @Override
    public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
      return new AdaptiveTrackSelection(group, tracks);
    }
  }

  private AdaptiveTrackSelection(TrackGroup group, int[] tracks) {
    super(group, tracks);
  }
}
