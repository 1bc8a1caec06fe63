// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

  public static class DecoderQueryException extends Exception {
  }

  private MediaCodecUtil() {}
}
