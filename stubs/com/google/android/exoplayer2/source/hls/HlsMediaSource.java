// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the playlist and no chunk, so its listener hears no load events. A master playlist's
 * variants (#EXT-X-STREAM-INF BANDWIDTH and RESOLUTION) become the tracks; a media playlist is
 * one track named after the playlist.
 */
public final class HlsMediaSource implements MediaSource {

  private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
  private static final Pattern RESOLUTION = Pattern.compile("[:,]RESOLUTION=(\\d+)x(\\d+)");

  private final Uri manifestUri;
  private final DataSource.Factory dataSourceFactory;
  private TrackGroupArray trackGroups;

  public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory,
      Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
    this.manifestUri = manifestUri;
    this.dataSourceFactory = dataSourceFactory;
    trackGroups = new TrackGroupArray(
        new TrackGroup(new Format(manifestUri.toString(), "application/x-mpegURL")));
  }

  /**
   * Reads the whole playlist here, on the calling thread, and throws when loading or the header
   * check fails; ExoPlayer's HlsMediaSource instead starts a playlist tracker that loads on a
   * loader thread and reports failures later through maybeThrowSourceInfoRefreshError.
   */
  @Override
  public void prepareSource() throws IOException {
    DataSource source = dataSourceFactory.createDataSource();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      source.open(new DataSpec(manifestUri));
      byte[] buffer = new byte[4096];
      for (int read; (read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
        bytes.write(buffer, 0, read);
      }
    } finally {
      source.close();
    }
    String[] lines = new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\r?\n");
    if (!lines[0].trim().equals("#EXTM3U")) {
      throw new ParserException();
    }
    List<Format> variants = new ArrayList<>();
    for (int i = 0; i < lines.length - 1; i++) {
      if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
        Matcher bandwidth = BANDWIDTH.matcher(lines[i]);
        Matcher resolution = RESOLUTION.matcher(lines[i]);
        boolean sized = resolution.find();
        variants.add(new Format(java.net.URI.create(manifestUri.toString()).resolve(lines[i + 1].trim()).toString(),
            "application/x-mpegURL", bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : Format.NO_VALUE,
            sized ? Integer.parseInt(resolution.group(1)) : Format.NO_VALUE,
            sized ? Integer.parseInt(resolution.group(2)) : Format.NO_VALUE));
      }
    }
    if (!variants.isEmpty()) {
      trackGroups = new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0])));
    }
  }

  @Override
  public TrackGroupArray getTrackGroups() {
    return trackGroups;
  }
}
