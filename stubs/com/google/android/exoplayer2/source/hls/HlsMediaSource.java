// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

/** Loads no playlist or chunk, so its listener hears no load events. */
public final class HlsMediaSource implements MediaSource {

  private final TrackGroupArray trackGroups;

  public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory,
      Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
    // One track named after the playlist; the variants it lists are never read.
    trackGroups = new TrackGroupArray(
        new TrackGroup(new Format(manifestUri.toString(), "application/x-mpegURL")));
  }

  @Override
  public TrackGroupArray getTrackGroups() {
    return trackGroups;
  }
}
