// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2;

import java.io.IOException;

/** Thrown only when a source cannot be loaded; its cause is the source's IOException. */
public final class ExoPlaybackException extends Exception {

  private ExoPlaybackException(Throwable cause) {
    super(cause);
  }

  public static ExoPlaybackException createForSource(IOException cause) {
    return new ExoPlaybackException(cause);
  }
}
