// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public abstract class MappingTrackSelector extends TrackSelector {

  public static final class SelectionOverride {

    public final TrackSelection.Factory factory;
    public final int groupIndex;
    public final int[] tracks;

    public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
      this.factory = factory;
      this.groupIndex = groupIndex;
      this.tracks = tracks;
    }
  }

  public static final class MappedTrackInfo {

    /** The number of renderers. */
    public final int length;
    private final TrackGroupArray[] trackGroups;
    private final TrackGroupArray unassociatedTrackGroups;

    MappedTrackInfo(TrackGroupArray[] trackGroups, TrackGroupArray unassociatedTrackGroups) {
      this.trackGroups = trackGroups;
      this.unassociatedTrackGroups = unassociatedTrackGroups;
      length = trackGroups.length;
    }

    public TrackGroupArray getTrackGroups(int rendererIndex) {
      return trackGroups[rendererIndex];
    }

    public TrackGroupArray getUnassociatedTrackGroups() {
      return unassociatedTrackGroups;
    }

    /** Always 16 (adaptive seamless): with nothing decoded, switching tracks costs nothing. */
    public int getAdaptiveSupport(int rendererIndex, int groupIndex,
        boolean includeCapabilitiesExceededTracks) {
      return 16;
    }

    /** Always 4 (format handled): the stand-in takes every track it maps. */
    public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
      return 4;
    }
  }

  private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides =
      new HashMap<>();
  private MappedTrackInfo currentMappedTrackInfo;

  /** Null until a player has selected tracks. */
  public final MappedTrackInfo getCurrentMappedTrackInfo() {
    return currentMappedTrackInfo;
  }

  public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
      SelectionOverride override) {
    Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
    if (overrides == null) {
      overrides = new HashMap<>();
      selectionOverrides.put(rendererIndex, overrides);
    }
    overrides.put(groups, override);
    invalidate();
  }

  public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
    Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
    return overrides == null ? null : overrides.get(groups);
  }

  public final void clearSelectionOverrides(int rendererIndex) {
    if (selectionOverrides.remove(rendererIndex) != null) {
      invalidate();
    }
  }

  /**
   * The stand-in's sources offer only video tracks, so every group goes to the video renderer
   * and none is left unassociated. An override for a renderer and its groups wins over the
   * subclass's own choice.
   */
  @Override
  public final TrackSelectionArray selectTracks(Renderer[] renderers,
      TrackGroupArray trackGroups) {
    TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[renderers.length];
    TrackSelection[] selections = new TrackSelection[renderers.length];
    for (int i = 0; i < renderers.length; i++) {
      rendererTrackGroups[i] = renderers[i].getTrackType() == C.TRACK_TYPE_VIDEO
          ? trackGroups : new TrackGroupArray();
      SelectionOverride override = getSelectionOverride(i, rendererTrackGroups[i]);
      selections[i] = override == null ? selectTrack(rendererTrackGroups[i])
          : override.factory.createTrackSelection(
              rendererTrackGroups[i].get(override.groupIndex), override.tracks);
    }
    currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups, new TrackGroupArray());
    return new TrackSelectionArray(selections);
  }

  /** The selection for one renderer's groups, or null for none. */
  protected abstract TrackSelection selectTrack(TrackGroupArray groups);
}
