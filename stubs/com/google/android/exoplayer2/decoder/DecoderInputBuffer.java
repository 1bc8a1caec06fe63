// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer {

  public ByteBuffer data;
  public long timeUs;

  public DecoderInputBuffer(int bufferReplacementMode) {
  }

  public void clear() {
    if (data != null) {
      data.clear();
    }
  }
}
