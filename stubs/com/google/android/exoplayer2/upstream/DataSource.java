// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Reads the data a DataSpec names: open, read until C.RESULT_END_OF_INPUT, close. */
public interface DataSource {

  interface Factory {

    DataSource createDataSource();
  }

  /** Returns the data's length in bytes, or C.LENGTH_UNSET when unknown. */
  long open(DataSpec dataSpec) throws IOException;

  int read(byte[] buffer, int offset, int readLength) throws IOException;

  void close() throws IOException;
}
