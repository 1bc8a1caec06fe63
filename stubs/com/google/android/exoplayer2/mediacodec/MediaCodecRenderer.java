// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/** With the app's fork members: a listener for the samples the renderer reads. */
public class MediaCodecRenderer extends BaseRenderer {

  public interface SampleListener {

    void onSampleRead(DecoderInputBuffer buffer, FormatHolder formatHolder);
  }

  public static class DecoderInitializationException extends Exception {

    public final String mimeType;
    public final boolean secureDecoderRequired;
    public final String decoderName;

    public DecoderInitializationException(String mimeType, boolean secureDecoderRequired,
        String decoderName) {
      this.mimeType = mimeType;
      this.secureDecoderRequired = secureDecoderRequired;
      this.decoderName = decoderName;
    }
  }

  public MediaCodecRenderer(int trackType) {
    super(trackType);
  }

  /** A null listener clears it. No sample is ever read here, so it is never called. */
  public void setSampleListener(SampleListener listener) {
  }

  /** The channel count of the audio read so far: 0, as no input is read. */
  public int getChannelCount() {
    return 0;
  }
}
