// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.metadata;

/** Only the output interface: the stand-in parses no metadata. */
public final class MetadataRenderer {

  public interface Output {

    void onMetadata(Metadata metadata);
  }

  private MetadataRenderer() {}
}
