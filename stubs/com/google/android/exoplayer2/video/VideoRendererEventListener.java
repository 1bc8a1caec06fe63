// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.video;

import android.media.MediaFormat;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

/** With the app's fork members: onDroppedFrames with a position, onVideoSizeChanged with a MediaFormat. */
public interface VideoRendererEventListener {

  void onVideoEnabled(DecoderCounters counters);

  void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
      long initializationDurationMs);

  void onVideoInputFormatChanged(Format format);

  void onDroppedFrames(int count, long elapsedMs, int currentPosition);

  void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
      float pixelWidthHeightRatio, MediaFormat mediaFormat);

  void onRenderedFirstFrame(Surface surface);

  void onVideoDisabled(DecoderCounters counters);
}
