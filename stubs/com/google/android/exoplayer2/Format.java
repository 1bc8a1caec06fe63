// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;

public final class Format {

  public static final int NO_VALUE = -1;

  public final String id;
  public final int bitrate;
  public final Metadata metadata;
  public final String containerMimeType;
  public final String sampleMimeType;
  public final int maxInputSize;
  public final int width;
  public final int height;
  public final int channelCount;
  public final int sampleRate;

  /**
   * A format known only by its id and container. Nothing is read from the media, so every
   * sample property is unknown.
   */
  public Format(String id, String containerMimeType) {
    this.id = id;
    this.containerMimeType = containerMimeType;
    bitrate = NO_VALUE;
    metadata = null;
    sampleMimeType = null;
    maxInputSize = NO_VALUE;
    width = NO_VALUE;
    height = NO_VALUE;
    channelCount = NO_VALUE;
    sampleRate = NO_VALUE;
  }

  /** A variant known by its id, container, bitrate and size, as a playlist lists it. */
  public Format(String id, String containerMimeType, int bitrate, int width, int height) {
    this.id = id;
    this.containerMimeType = containerMimeType;
    this.bitrate = bitrate;
    metadata = null;
    sampleMimeType = null;
    maxInputSize = NO_VALUE;
    this.width = width;
    this.height = height;
    channelCount = NO_VALUE;
    sampleRate = NO_VALUE;
  }

  public static String toLogString(Format format) {
    if (format == null) {
      return "null";
    }
    return "id=" + format.id + ", container=" + format.containerMimeType + ", mimeType="
        + format.sampleMimeType + ", bitrate=" + format.bitrate + ", res=" + format.width + "x"
        + format.height + ", channels=" + format.channelCount + ", sampleRate="
        + format.sampleRate;
  }
}
