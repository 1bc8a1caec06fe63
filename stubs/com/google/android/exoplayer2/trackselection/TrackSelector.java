// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

  public interface InvalidationListener {

    void onTrackSelectionsInvalidated();
  }

  private InvalidationListener listener;

  /** Called by the player that uses this selector. */
  public final void init(InvalidationListener listener) {
    this.listener = listener;
  }

  /** One selection per renderer, null where a renderer gets no track. */
  public abstract TrackSelectionArray selectTracks(Renderer[] renderers,
      TrackGroupArray trackGroups);

  /** Tells the player to select again, e.g. after a selection override changed. */
  protected final void invalidate() {
    if (listener != null) {
      listener.onTrackSelectionsInvalidated();
    }
  }
}
