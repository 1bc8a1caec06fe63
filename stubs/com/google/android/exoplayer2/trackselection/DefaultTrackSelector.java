// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public final class DefaultTrackSelector extends MappingTrackSelector {

  private final TrackSelection.Factory adaptiveTrackSelectionFactory;

  public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
  }

  /** The first group with all its tracks: nothing is known to rank them by. */
  @Override
  protected TrackSelection selectTrack(TrackGroupArray groups) {
    if (groups.length == 0) {
      return null;
    }
    TrackGroup group = groups.get(0);
    int[] tracks = new int[group.length];
    for (int i = 0; i < tracks.length; i++) {
      tracks[i] = i;
    }
    return adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
  }
}
