// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.metadata.id3;

public final class ApicFrame extends Id3Frame {

  public final String mimeType;
  public final String description;

  public ApicFrame(String mimeType, String description) {
    super("APIC");
    this.mimeType = mimeType;
    this.description = description;
  }
}
