// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** Loads nothing, so its listener never hears of a load error. */
public final class ExtractorMediaSource implements MediaSource {

  public interface EventListener {

    void onLoadError(IOException error);
  }

  private final TrackGroupArray trackGroups;

  public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
      DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
      EventListener eventListener) {
    // One track named after the media; its container is unknown until read, which never happens.
    trackGroups = new TrackGroupArray(new TrackGroup(new Format(uri.toString(), null)));
  }

  @Override
  public TrackGroupArray getTrackGroups() {
    return trackGroups;
  }
}
