// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

/**
 * The player here ignores this listener, unlike ExoPlayer, which calls it while rendering audio.
 */
public interface AudioRendererEventListener {

  void onAudioEnabled(DecoderCounters counters);

  void onAudioSessionId(int audioSessionId);

  void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
      long initializationDurationMs);

  void onAudioInputFormatChanged(Format format);

  void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

  void onAudioDisabled(DecoderCounters counters);
}
