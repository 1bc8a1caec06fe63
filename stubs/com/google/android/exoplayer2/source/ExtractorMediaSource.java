// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * Opens the media to see that it can be read, and reads no sample. A failed open is told to its
 * listener on the event handler's thread, as the loader does, and fails the prepare.
 */
public final class ExtractorMediaSource implements MediaSource {

  public interface EventListener {

    void onLoadError(IOException error);
  }

  private final Uri uri;
  private final DataSource.Factory dataSourceFactory;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final TrackGroupArray trackGroups;
  private volatile long durationMs = C.TIME_UNSET;

  public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
      DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
      EventListener eventListener) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    // One track named after the media; its container is unknown until read, which never happens.
    trackGroups = new TrackGroupArray(new TrackGroup(new Format(uri.toString(), null)));
  }

  @Override
  public void prepareSource() throws IOException {
    DataSource source = dataSourceFactory.createDataSource();
    try {
      source.open(new DataSpec(uri));
      durationMs = readDurationMs(source);
    } catch (IOException e) {
      if (eventHandler != null && eventListener != null) {
        eventHandler.post(() -> eventListener.onLoadError(e));
      }
      throw e;
    } finally {
      source.close();
    }
  }

  @Override
  public TrackGroupArray getTrackGroups() {
    return trackGroups;
  }

  /** The duration read when the source was prepared. */
  @Override
  public long getDurationMs() {
    return durationMs;
  }

  /**
   * The duration the MP4's movie header gives (duration / timescale); C.TIME_UNSET when the media
   * has no such header.
   */
  private static long readDurationMs(DataSource source) throws IOException {
    byte[] header = new byte[8];
    while (readFully(source, header, 8)) {
      long size = readUnsigned(header, 0, 4) - 8;
      String type = new String(header, 4, 4, "US-ASCII");
      if (type.equals("moov")) {
        continue; // its boxes follow, the movie header among them
      }
      if (type.equals("mvhd") && size > 0 && size < 1024) {
        byte[] box = new byte[(int) size];
        if (!readFully(source, box, box.length)) {
          return C.TIME_UNSET;
        }
        // version 0: 4-byte times, version 1: 8-byte times, after version and flags
        int timeSize = box[0] == 1 ? 8 : 4;
        long timescale = readUnsigned(box, 4 + 2 * timeSize, 4);
        long duration = readUnsigned(box, 8 + 2 * timeSize, timeSize);
        return timescale > 0 ? duration * 1000 / timescale : C.TIME_UNSET;
      }
      byte[] skipped = new byte[8192];
      for (long left = size; left > 0; ) {
        int read = source.read(skipped, 0, (int) Math.min(skipped.length, left));
        if (read == C.RESULT_END_OF_INPUT) {
          return C.TIME_UNSET;
        }
        left -= read;
      }
    }
    return C.TIME_UNSET;
  }

  private static boolean readFully(DataSource source, byte[] buffer, int length) throws IOException {
    int done = 0;
    while (done < length) {
      int read = source.read(buffer, done, length - done);
      if (read == C.RESULT_END_OF_INPUT) {
        return false;
      }
      done += read;
    }
    return true;
  }

  private static long readUnsigned(byte[] bytes, int offset, int length) {
    long value = 0;
    for (int i = 0; i < length; i++) {
      value = (value << 8) | (bytes[offset + i] & 0xFF);
    }
    return value;
  }
}
