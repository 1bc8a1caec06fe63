// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

  /** Nothing asks it for a source: the stand-in loads no data. */
  interface Factory {
  }
}
