// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public abstract class BaseTrackSelection implements TrackSelection {

  private final TrackGroup group;
  private final int[] tracks;

  public BaseTrackSelection(TrackGroup group, int... tracks) {
    this.group = group;
    // Keeps the tracks in the order given, while ExoPlayer's BaseTrackSelection reorders them by
    // decreasing bitrate.
    this.tracks = tracks;
  }

  @Override
  public final TrackGroup getTrackGroup() {
    return group;
  }

  @Override
  public final int length() {
    return tracks.length;
  }

  @Override
  public final Format getFormat(int index) {
    return group.getFormat(tracks[index]);
  }

  @Override
  public final int indexOf(int indexInTrackGroup) {
    for (int i = 0; i < tracks.length; i++) {
      if (tracks[i] == indexInTrackGroup) {
        return i;
      }
    }
    return -1;
  }
}
