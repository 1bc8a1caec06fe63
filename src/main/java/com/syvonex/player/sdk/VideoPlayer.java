package com.syvonex.player.sdk;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.syvonex.player.sdk.exception.DroppedFramesException;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class VideoPlayer {

  private static final String TAG = "VideoPlayer";

  private Context context;
  private Handler handler;

  private Surface surface;

  public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio, MediaFormat mediaFormat);
  }

  private PlayerStream mediaConfig;
  private PlayerListener playerCallback;

  private long resumePosition = 0;
  private boolean needsPrepare = true;
  private boolean initialized = false;
  private boolean renderedFirstFrame = false;

  /**
   * One instance serves every VideoPlayer. It goes to both the selection factory and the data
   * source factories.
   */
  public static final com.google.android.exoplayer2.upstream.h bandwidthMeter =
      new com.google.android.exoplayer2.upstream.h();
  private static final com.google.android.exoplayer2.b.f.a_2 trackSelectionFactory =
      new com.google.android.exoplayer2.b.d.a_2();

  private com.google.android.exoplayer2.source.a_2 mediaSourceListener;

  private com.google.android.exoplayer2.source.e.a_2 errorListener;

  private VideoSizeListener videoSizeListener;

  private final com.google.android.exoplayer2.b.e trackSelector;


  private com.google.android.exoplayer2.upstream.d.a_2 dataSourceFactory;


  private com.google.android.exoplayer2.s player;
  private com.google.android.exoplayer2.source.g mediaSource;

  private long startTime;

  /**
   * Shared by all instances. NumberFormat is not synchronized, so logging should stay on one
   * thread.
   */
  private final static NumberFormat secondsFormat =
      NumberFormat.getInstance(Locale.US);

  static {
    secondsFormat.setMinimumFractionDigits(2);
    secondsFormat.setMaximumFractionDigits(2);
  }

  public VideoPlayer(Context context, PlayerStream mediaConfig,
      PlayerListener playerCallback) {
    this.context = context;
    this.mediaConfig = mediaConfig;
    com.google.android.exoplayer2.b.a_2.a_3 videoTrackSelectionFactory =
        new com.google.android.exoplayer2.b.a_2.a_3(bandwidthMeter);
    trackSelector = new com.google.android.exoplayer2.b.c(videoTrackSelectionFactory);
    // Must exist before any player is created, because every listener forwards to it.
    eventLogger = new PlayerEventLogger(trackSelector);
    this.playerCallback = playerCallback;
    // Handler() binds to this thread's Looper, so construct on a thread that has one. Source
    // events are delivered there.
    handler = new Handler();
    dataSourceFactory = createDataSourceFactory(bandwidthMeter);
  }

  public com.google.android.exoplayer2.upstream.d.a_2 createDataSourceFactory(
      com.google.android.exoplayer2.upstream.h bandwidthMeter) {
    return new com.google.android.exoplayer2.upstream.j(this.context, bandwidthMeter,
        createHttpDataSourceFactory(bandwidthMeter));
  }

  public HttpDataSource.b createHttpDataSourceFactory(
      com.google.android.exoplayer2.upstream.h bandwidthMeter) {
    String userAgent = com.google.android.exoplayer2.util.u.a(context, "ArenaViewer");
    return new com.google.android.exoplayer2.upstream.l(userAgent, bandwidthMeter);
  }

  public void logEnd() {
    Log.d(TAG, "end [" + getElapsedTimeString() + "]");
  }

  public com.google.android.exoplayer2.audio.d getAudioListener() {
    return player == null ? null : audioRendererListener;
  }


  /**
   * Returns -1 without a player. The position is narrowed to int.
   */
  public int getBufferedPosition() {
    return (player == null) ? -1 : (int) player.f();
  }

  public long getPlaybackPosition() {
    return (player != null) ? player.e() : -1;
  }

  public com.google.android.exoplayer2.metadata.d.a_2 getMetadataOutput() {
    return player == null ? null : eventLogger;
  }

  public com.google.android.exoplayer2.o[] getRenderers() {
    // Returns an empty array rather than null when there is no player.
    return (player == null) ? new com.google.android.exoplayer2.o[0] : player.h();
  }

  private int selectedGroupIndex = -1;

  public int getSelectedTrack() {
    if (trackSelector == null) {
      Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
      return -1;
    }

    int rendererIndex = getVideoRendererIndex();
    if (rendererIndex == -1) {
      Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
      return -1;
    }

    com.google.android.exoplayer2.source.o trackGroups = getVideoTrackGroups();
    com.google.android.exoplayer2.b.e.b override =
        trackSelector.b(rendererIndex, trackGroups);
    // Returns the first track of the current override. -1 means no override is set, which matches
    // setSelectedTrack(-1) clearing it.
    return (override == null || override.c.length == 0) ? -1 : override.c[0];
  }

  public void setSelectedTrack(int selectedTrack) {
    if (player == null) {
      Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
      return;
    }

    int rendererIndex = getVideoRendererIndex();
      if (rendererIndex == -1) {
        Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
      return;
    }
    if (selectedTrack == -1) {
      trackSelector.a(rendererIndex);
    } else {
      com.google.android.exoplayer2.source.o trackGroups = getVideoTrackGroups();
      com.google.android.exoplayer2.b.e.b override =
          new com.google.android.exoplayer2.b.e.b(trackSelectionFactory, selectedGroupIndex,
              selectedTrack);
      trackSelector.a(rendererIndex, trackGroups, override);
    }
  }

  public List<Format> getTrackFormats() {
    List<Format> formats = new ArrayList<>();
    com.google.android.exoplayer2.source.o trackGroups = getVideoTrackGroups();

    collectTrackFormats(formats, trackGroups);
    return formats;
  }

  public com.google.android.exoplayer2.video.e getVideoListener() {
    return (player == null) ? null : videoRendererListener;
  }

  public boolean isPlaying() {
    return (player != null && player.g());
  }

  public boolean isLoading() {
    return (player != null && player.b());
  }

  public void pause() {
    // Ignored until the ready state has been seen once for this player.
    if (player != null && renderedFirstFrame) {
      player.a(false);
    }
  }

  public void preparePlayback() {
    Log.d(TAG, " onPreparePlay1. Need prepare:"+needsPrepare);
    markStart();

    if (needsPrepare) {
      if (player != null) {
        player.a(resumePosition);
      } else {
        player = createPlayer();
      }
    }
    Log.d(TAG, " onPreparePlay surface"+Thread.currentThread().hashCode() );
    // The player may already exist at this point. release() drops it, sets needsPrepare again and
    // reports onReleased, so a later call starts over.
    if (surface == null) {
      // The error goes to the callback before stop() logs the end time.
      reportInternalError("loadError", new NullPointerException("Surface is not set"));
      stop();
      release();
      return;
    }

    player.a(surface);

    // needsPrepare is checked again here because it is cleared only at the end of this method.
    if (needsPrepare) {
      ensureMediaSource();
      player.a(mediaSource);
    }

    needsPrepare = false;
    player.a(true);
  }

  public void prepareWithSource() {
    if (player != null) {
      player.a(resumePosition);
      ensureMediaSource();
      player.a(mediaSource);

    } else {
      player = createPlayer();
      player.a(resumePosition);
      ensureMediaSource();
      player.a(mediaSource);
    }
    // The player is prepared but gets no surface and no play request here. A later preparePlayback
    // skips preparing and only attaches the surface and starts play.
    needsPrepare = false;
  }

  public void release() {
    // finally makes onReleased fire even when there is no player, or when releasing it throws.
    try {
      if (player != null) {
        // Reset so the next preparation passes 0.
        resumePosition = 0;
        player.c();
        player = null;
        renderedFirstFrame = false;
        needsPrepare = true;
      }
    } finally {
      if (playerCallback != null) {
        playerCallback.onReleased();
      }
    }
  }

  public void play() {
    // Every existing player gets play requested. Only a missing player goes through
    // preparePlayback.
    if (player != null && renderedFirstFrame) {
      player.a(true);
    } else if (player != null) {
      player.a(true);
    } else {
      preparePlayback();
    }
  }

  public boolean seekTo(long position) {
    // Refused before the first prepare and after a player error. The caller gets false and nothing
    // is queued.
    if (player != null && !needsPrepare) {
      player.a(position);
      return true;
    }
    return false;
  }

  public void setMediaSourceListener(
      com.google.android.exoplayer2.source.a_2 listener) {
    mediaSourceListener = listener;
  }

  public void setErrorListener(
      com.google.android.exoplayer2.source.e.a_2 listener) {
    errorListener = listener;
  }



  public void setVideoSizeListener(VideoSizeListener listener) {
    videoSizeListener = listener;
  }

  public void setSurface(Surface surface) {
    Log.d(TAG,
        "setSurface: "+surface);
    this.surface = surface;
  }

  public void setVolume(float volume) {
    if (player != null) {
      player.a(volume);
    }
  }

  public void markStart() {
    startTime = SystemClock.elapsedRealtime();
    Log.d(TAG, "start [0]");
  }

  /**
   * Unlike release(), this keeps the player and needsPrepare, so play() afterwards reuses the
   * prepared source.
   */
  public void stop() {
    if (player != null) {
      player.a(false);
    }
    logEnd();
  }


  private PlayerEventLogger eventLogger;


  private com.google.android.exoplayer2.source.g buildMediaSource(Uri uri,
      String overrideExtension) {
    // An empty override takes the extension from the URI path. ensureMediaSource always passes "",
    // so only the path decides.
    int type = TextUtils.isEmpty(overrideExtension)
        ? com.google.android.exoplayer2.util.u.h(uri.getPath())
        : com.google.android.exoplayer2.util.u.h("." + overrideExtension);
    switch (type) {
      // HLS stream
      case 2:
        return new com.google.android.exoplayer2.source.hls.h(uri, dataSourceFactory, handler,
            mediaSourceEventListener);
      // Any other stream, read through extractors
      case 3:
        return new com.google.android.exoplayer2.source.e(uri, dataSourceFactory,
            new c_2(), handler, loadErrorListener);
      default: {
        // This propagates out of preparePlayback and prepareWithSource after the player exists.
        // needsPrepare is still true then, so the next call retries the build.
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  private com.google.android.exoplayer2.s createPlayer() {
    com.google.android.exoplayer2.s player =
        com.google.android.exoplayer2.f.a(context, trackSelector);
    player.b((com.google.android.exoplayer2.metadata.d.a_2) eventLogger);
    player.b(videoListener);
    player.a(videoRendererListener);
    player.a(audioRendererListener);
    player.a(playerEventListener);
    // The callback sees the player after all listeners are attached.
    if (playerCallback != null) {
      playerCallback.onPlayerCreated(player);
    }
    return player;
  }

  private void ensureMediaSource() {
    // Built once per instance and never cleared, not even by release(), so re-preparing reuses the
    // same source for mediaConfig's URI.
    if (mediaSource == null) {
      mediaSource = buildMediaSource(mediaConfig.getUri(), "");
    }
  }

  private void collectTrackFormats(List<Format> formats,
      com.google.android.exoplayer2.source.o trackGroups) {

    if (trackGroups == null) {
      Log.w(TAG, "getFormatList:  Track group Array is null..");
      return;
    }

    for (int i = 0; i < trackGroups.b; i++) {
      com.google.android.exoplayer2.source.n trackGroup = trackGroups.a(i);
      // The loop leaves selectedGroupIndex at the last group's index, and setSelectedTrack builds
      // its override from that value. Call getTrackFormats first; until then the index stays -1.
      selectedGroupIndex = i;
      Log.d(TAG, "getTrackData: Group:" + trackGroup);
      for (int j = 0; j < trackGroup.a; j++) {
        Format format = trackGroup.a(j);
        formats.add(format);
        Log.d(TAG, "getTrackData: " + format);
      }
    }
  }


  private String formatSeconds(long timeMs) {
    // Example: 1234 ms formats as "1.23", 1500 ms as "1.50", and 1234567 ms as "1,234.57" (US
    // separators).
    return secondsFormat.format(timeMs / 1000f);
  }

  private int getVideoRendererIndex() {
    if (player == null) {
      return -1;
    }

    com.google.android.exoplayer2.s player = this.player;
    int rendererCount = player.i();
    for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
      com.google.android.exoplayer2.o renderer = player.h()[rendererIndex];
      // Video renderer (track type 2) that is enabled (1) or started (2)
      if(renderer.a() == 2 &&
          (renderer.d() == 1 || renderer.d() == 2)){
        return rendererIndex;
      }
    }
    return -1;
  }


  private com.google.android.exoplayer2.source.o getVideoTrackGroups() {
    if (player != null) {
      com.google.android.exoplayer2.b.e.a_2 trackInfo = trackSelector.a();
      int rendererCount = player.i();
      for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
        // Track groups of the first video renderer (type 2)
        if(player.a(rendererIndex) == 2){
          // A null result reaches collectTrackFormats, which turns it into an empty list.
          return trackInfo != null ? trackInfo.a(rendererIndex) : null;
        }
      }
    }
    return null;
  }

  private String getElapsedTimeString() {
    // Measured from the last markStart(), which preparePlayback calls on every invocation.
    return formatSeconds(SystemClock.elapsedRealtime() - startTime);
  }


  private void reportInternalError(String name, Exception internalError) {
    if (playerCallback != null) {
      playerCallback.onError(internalError);
    }

    Log.e(TAG, "internalError [" + getElapsedTimeString() + ", " + name + "]", internalError);
  }

  // Reports player errors and playback state changes to the callback; other events are ignored.
  private com.google.android.exoplayer2.n.a_2 playerEventListener =
      new com.google.android.exoplayer2.n.a_2() {

    @Override public void a(com.google.android.exoplayer2.m playbackParameters) {
    }

    @Override public void a(com.google.android.exoplayer2.t timeline, Object manifest) {
    }

    @Override public void a(boolean isLoading) {
    }

    @Override
    public void a(ExoPlaybackException e) {

      Log.e(TAG, "playerFailed [" + getElapsedTimeString() + "]", e);
      if (playerCallback != null) {
        playerCallback.onError(e);
      }
      String errorString = null;
      // The callback already has the raw exception. This only chooses the user-visible text.
      if (e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
        // Special case for decoder initialization failures.
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) e.getCause();
        // With no decoder name there was no instance to create. The cause tells a query failure
        // from a missing (secure) decoder.
        if (decoderInitializationException.c == null) {
          if (decoderInitializationException.getCause()
              instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = context.getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.b) {
            errorString = context.getString(R.string.error_no_secure_decoder,
                decoderInitializationException.a);
          } else {
            errorString = context.getString(R.string.error_no_decoder,
                decoderInitializationException.a);
          }
        } else {
          errorString = context.getString(R.string.error_instantiating_decoder,
              decoderInitializationException.c);
        }
      } else {
        errorString = e.getMessage();
      }
      // getMessage() may be null, and then no toast is shown.
      if (errorString != null) {
        Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
        Log.e(TAG, errorString);
      }
      // After an error the next preparePlayback prepares again. Until then seekTo returns false.
      needsPrepare = true;
    }

    @Override public void a() {
    }

    @Override public void a(
        com.google.android.exoplayer2.source.o trackGroups,
        com.google.android.exoplayer2.b.g trackSelections) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {

      if (playerCallback != null) {
        playerCallback.onPlaybackStateChanged(playbackState);
      }
      String stateString;
      switch (playbackState) {
        // States 1 to 4 are logged as idle, buffering, ready and ended. The callback gets the raw
        // number first.
        case 1: {
          stateString = "playWhenReady=" + playWhenReady + ", playbackState=" + "idle";
        }
        break;
        case 2: {
          stateString = "playWhenReady=" + playWhenReady + ", playbackState=" + "buffering";
        }
        break;
        case 3: {
          // onReady fires at most once per player, because the flag is cleared only in release().
          // The flag is set only when a callback exists, so without one pause() never acts.
          if (playerCallback != null && !renderedFirstFrame) {
            renderedFirstFrame = true;
            playerCallback.onReady();
          }
          stateString = "playWhenReady=" + playWhenReady + ", playbackState=" + "ready";
        }
        break;
        case 4: {
          stateString = "playWhenReady=" + playWhenReady + ", playbackState=" + "ended";
        }
        break;
        default: {
          stateString = "playWhenReady=" + playWhenReady + ", playbackState="
              + "unknown";
        }
        break;
      }
      Log.d(TAG, stateString);
    }
  };

  private com.google.android.exoplayer2.s.b videoListener =
      new com.google.android.exoplayer2.s.b() {
    @Override
    public void a(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
      // player is null after release(), so late size events are not forwarded.
      if (videoSizeListener != null && player != null) {
        videoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
            pixelWidthHeightRatio, player.j());
      }
      Log.d(TAG, "videoSizeChanged ["
          + width
          + ", "
          + height
          + ", "
          + unappliedRotationDegrees
          + ", "
          + pixelWidthHeightRatio
          + "]");
    }

    @Override public void a() {
    }

  };

  // Forwards video renderer events to the event logger.
  private com.google.android.exoplayer2.video.e videoRendererListener =
      new com.google.android.exoplayer2.video.e() {

    @Override public void a(com.google.android.exoplayer2.a.d counters) {
      eventLogger.a(counters);
    }

    @Override public void a(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
      eventLogger.a(decoderName, initializedTimestampMs,
          initializationDurationMs);

    }

    @Override public void b(com.google.android.exoplayer2.a.d counters) {
      eventLogger.b(counters);
    }

    @Override public void a(Format format) {
      eventLogger.a(format);
    }

    // Every dropped-frame report reaches onError as an exception, even though playback goes on and
    // needsPrepare is left alone.
    @Override public void a(int count, long elapsedMs, int url) {
      eventLogger.a(count, elapsedMs, url);
      if(playerCallback != null){
        playerCallback.onError(new DroppedFramesException(count, url));
      }
    }

    @Override public void a(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio, MediaFormat mediaFormat) {
      eventLogger.a(width, height, unappliedRotationDegrees,
          pixelWidthHeightRatio, mediaFormat);
      // Same guard as videoListener, so a listener may get the size from both paths.
      if (videoSizeListener != null && player != null) {
        videoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
            pixelWidthHeightRatio, mediaFormat);
      }
    }

    @Override public void a(Surface renderedFirstFrame) {
      eventLogger.a(renderedFirstFrame);
    }
  };

  // Forwards audio renderer events to the event logger.
  private com.google.android.exoplayer2.audio.d audioRendererListener =
      new com.google.android.exoplayer2.audio.d() {

    @Override public void c(com.google.android.exoplayer2.a.d counters) {
      eventLogger.c(counters);
    }

    @Override public void a(int sessionId) {
      eventLogger.a(sessionId);
    }

    @Override
    public void b(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
      eventLogger.b(decoderName, initializedTimestampMs,
          initializationDurationMs);
    }

    @Override public void b(Format format) {
      eventLogger.b(format);
    }

    @Override public void d(com.google.android.exoplayer2.a.d counters) {
      eventLogger.d(counters);
    }

    @Override
    public void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
      eventLogger.a(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }
  };


  /**
   * Attached only to extractor sources (type 3). Load errors from HLS sources do not reach
   * errorListener.
   */
  private com.google.android.exoplayer2.source.e.a_2 loadErrorListener =
      new com.google.android.exoplayer2.source.e.a_2() {
        @Override
        public void a(IOException error) {
          eventLogger.a(error);
          // The event logger always records the error, even when no listener is set.
          if(errorListener != null){
            errorListener.a(error);
          }
        }
      };

  // Forwards media source events to the event logger and to the registered listener.
  private com.google.android.exoplayer2.source.a_2 mediaSourceEventListener =
      new com.google.android.exoplayer2.source.a_2() {

        @Override
        public void a(com.google.android.exoplayer2.upstream.f dataSpec, int dataType,
            int trackType, Format trackFormat, int trackSelectionReason,
            Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs) {
          eventLogger.a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
              trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                    trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
          }
        }

        @Override public void a(
            com.google.android.exoplayer2.upstream.f dataSpec, int dataType, int trackType,
            Format trackFormat, int trackSelectionReason, Object trackSelectionData,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
            long loadDurationMs, long bytesLoaded) {
          eventLogger.a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
              trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
              loadDurationMs, bytesLoaded);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                    trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
                    loadDurationMs, bytesLoaded);
          }
        }

        @Override public void b(
            com.google.android.exoplayer2.upstream.f dataSpec, int dataType, int trackType,
            Format trackFormat, int trackSelectionReason, Object trackSelectionData,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
            long loadDurationMs, long bytesLoaded) {
          eventLogger.b(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
              trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
              loadDurationMs, bytesLoaded);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .b(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                    trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
                    loadDurationMs, bytesLoaded);
          }
        }

        @Override
        public void a(com.google.android.exoplayer2.upstream.f dataSpec, int dataType,
            int trackType, Format trackFormat,
             int trackSelectionReason, Object trackSelectionData,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
            long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
          eventLogger.a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
              mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded, error,
              wasCanceled);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                    mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs,
                    bytesLoaded, error, wasCanceled);
          }
        }

        @Override public void a(int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
          eventLogger.a(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);

          if (mediaSourceListener != null) {
            mediaSourceListener
                .a(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
          }
        }


  };

}
