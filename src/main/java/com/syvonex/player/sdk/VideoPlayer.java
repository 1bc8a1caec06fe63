/*
 * Wraps an ExoPlayer 2 SimpleExoPlayer so that it plays one stream URI onto an Android Surface and
 * reports state, errors and renderer events to a PlayerListener. The constructor builds a track
 * selector that adapts to measured bandwidth, an event logger and a data source factory. The
 * player itself is created lazily by preparePlayback or prepareWithSource, which build the media
 * source once from the stream URI and prepare it. Internal listener objects pass each ExoPlayer
 * callback first to the PlayerEventLogger and then to optional external listeners set through the
 * setters. The needsPrepare and renderedFirstFrame flags track the lifecycle: release drops the
 * player and resets both flags, while a player error marks the player for re-preparation.
 */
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
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.syvonex.player.sdk.exception.DroppedFramesException;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Not thread-checked: the player, the flags and the listeners are read and written without
 * synchronization, so calls are expected on the thread that built the Handler.
 */
final class VideoPlayer {

  private static final String TAG = "VideoPlayer";

  private Context context;
  /**
   * Created in the constructor on the calling thread's Looper; media sources post their load and
   * error events through it, so that thread must have a Looper.
   */
  private Handler handler;

  /**
   * Must be set before preparePlayback runs, or that method reports an error and releases the
   * player.
   */
  private Surface surface;

  /**
   * Receives the video size together with the decoder's MediaFormat, which the plain ExoPlayer
   * VideoListener does not supply.
   */
  public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio, MediaFormat mediaFormat);
  }

  private PlayerStream mediaConfig;
  /**
   * May be null; every use is guarded, and it receives state changes, readiness, errors, new
   * player instances and completion.
   */
  private PlayerListener playerCallback;

  /**
   * Position in ms that preparation seeks to; it starts at 0 and release resets it to 0.
   */
  private long resumePosition = 0;
  /**
   * True until a media source has been prepared on the current player; release and player errors
   * set it back to true, and seekTo refuses to act while it is true.
   */
  private boolean needsPrepare = true;
  private boolean initialized = false;
  /**
   * Set when the player first reaches the ready state, and cleared by release; pause is ignored
   * until it is set.
   */
  private boolean renderedFirstFrame = false;

  /**
   * Shared by all instances. It feeds both the adaptive video track selection and the data
   * sources, so the bitrate estimates gathered while loading steer later quality choices.
   */
  public static final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter =
      new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
  /**
   * Used only to build manual overrides in setSelectedTrack, so a chosen track is pinned instead
   * of adapting.
   */
  private static final com.google.android.exoplayer2.trackselection.TrackSelection.Factory trackSelectionFactory =
      new com.google.android.exoplayer2.trackselection.FixedTrackSelection.Factory();

  /**
   * External receiver for HLS media source events, called after the event logger; may be null.
   */
  private com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener mediaSourceListener;

  /**
   * External receiver for load errors from extractor-based sources, called after the event logger;
   * may be null.
   */
  private com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener errorListener;

  private com.google.android.exoplayer2.audio.AudioRendererEventListener audioEventListener;

  private com.google.android.exoplayer2.video.VideoRendererEventListener videoEventListener;

  private VideoSizeListener videoSizeListener;

  /**
   * Final and created in the constructor, so it outlives each player instance and keeps its
   * overrides across release and re-creation.
   */
  private final com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector;


  private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;


  private com.google.android.exoplayer2.SimpleExoPlayer player;
  /**
   * Built once by ensureMediaSource and kept across release, so later preparations reuse the same
   * source for the same URI.
   */
  private com.google.android.exoplayer2.source.MediaSource mediaSource;

  /**
   * Set by markStart; elapsed times in logs are measured from it.
   */
  private long startTime;

  /**
   * Locale.US keeps the decimal point a dot whatever the device locale; with exactly two fraction
   * digits, 1234 ms formats as "1.23".
   */
  private final static NumberFormat secondsFormat =
      NumberFormat.getInstance(Locale.US);

  static {
    secondsFormat.setMinimumFractionDigits(2);
    secondsFormat.setMaximumFractionDigits(2);
  }

  /**
   * Builds everything except the player, which stays null until preparation. The event logger must
   * exist before createPlayer, which installs it as the metadata output.
   */
  public VideoPlayer(Context context, PlayerStream mediaConfig,
      PlayerListener playerCallback) {
    this.context = context;
    this.mediaConfig = mediaConfig;
    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
        new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
    trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
    eventLogger = new PlayerEventLogger(trackSelector);
    this.playerCallback = playerCallback;
    handler = new Handler();
    dataSourceFactory = createDataSourceFactory(bandwidthMeter);
  }

  /**
   * DefaultDataSourceFactory serves local file, asset and content URIs itself and hands http(s)
   * URIs to the HTTP factory below; the bandwidth meter listens to the transfers.
   */
  public com.google.android.exoplayer2.upstream.DataSource.Factory createDataSourceFactory(
      com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
    return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this.context, bandwidthMeter,
        createHttpDataSourceFactory(bandwidthMeter));
  }

  /**
   * The user agent is built from the app context plus a fixed application name; the bandwidth
   * meter measures each HTTP transfer.
   */
  public HttpDataSource.Factory createHttpDataSourceFactory(
      com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
    String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(context, "ArenaViewer");
    return new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
  }

  /**
   * Logs the seconds elapsed since markStart, for example "end [3.50]" after 3500 ms.
   */
  public void logEnd() {
    Log.d(TAG, "end [" + getElapsedTimeString() + "]");
  }

  /**
   * Returns the internal forwarding listener, not the external audioEventListener; it is null
   * while no player exists.
   */
  public com.google.android.exoplayer2.audio.AudioRendererEventListener getAudioListener() {
    return player == null ? null : audioRendererListener;
  }


  /**
   * The cast keeps the low 32 bits, so a buffered position above 2147483647 ms (about 24.8 days)
   * would wrap; -1 means there is no player.
   */
  public int getBufferedPosition() {
    return (player == null) ? -1 : (int) player.getBufferedPosition();
  }

  /**
   * -1 means there is no player; otherwise the value comes straight from ExoPlayer in ms.
   */
  public long getPlaybackPosition() {
    return (player != null) ? player.getCurrentPosition() : -1;
  }

  /**
   * -1 only when there is no player; a player that does not know the duration yet returns its own
   * unset value instead.
   */
  public long getDuration() {
    return (player != null) ? player.getDuration() : -1;
  }

  /**
   * Null while no player exists, even though eventLogger itself is always present.
   */
  public com.google.android.exoplayer2.metadata.MetadataRenderer.Output getMetadataOutput() {
    return player == null ? null : eventLogger;
  }

  /**
   * Returns an empty array rather than null when there is no player, so callers can iterate
   * without a check.
   */
  public com.google.android.exoplayer2.Renderer[] getRenderers() {
    return (player == null) ? new com.google.android.exoplayer2.Renderer[0] : player.getRenderers();
  }

  /**
   * Index of a track group inside the video renderer's TrackGroupArray. It stays -1 until
   * collectTrackFormats runs and then holds the last group it visited, which setSelectedTrack uses
   * for its override.
   */
  private int selectedGroupIndex = -1;

  /**
   * Returns the first track index of a manual override on the active video renderer, or -1 when
   * playback is adapting automatically or the renderer is not enabled.
   */
  public int getSelectedTrack() {
    if (trackSelector == null) {
      Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
      return -1;
    }

    // -1 here covers both "no player" and "video renderer not enabled or started yet".
    int rendererIndex = getVideoRendererIndex();
    if (rendererIndex == -1) {
      Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
      return -1;
    }

    com.google.android.exoplayer2.source.TrackGroupArray trackGroups = getVideoTrackGroups();
    com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride override =
        trackSelector.getSelectionOverride(rendererIndex, trackGroups);
    // A FixedTrackSelection override holds a single track, so tracks[0] is the pinned track; an
    // absent or empty override counts as automatic selection.
    return (override == null || override.tracks.length == 0) ? -1 : override.tracks[0];
  }

  /**
   * Pass -1 to return to adaptive selection. Any other value is a track index within the group
   * recorded by the last getTrackFormats call, so that call should come first.
   */
  public void setSelectedTrack(int selectedTrack) {
    if (player == null) {
      Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
      return;
    }

    // Requires the video renderer to be enabled or started, which happens only after tracks are
    // selected during preparation.
    int rendererIndex = getVideoRendererIndex();
      if (rendererIndex == -1) {
        Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
      return;
    }
    if (selectedTrack == -1) {
      // Dropping every override on the video renderer lets the adaptive factory resume choosing
      // the quality.
      trackSelector.clearSelectionOverrides(rendererIndex);
    } else {
      com.google.android.exoplayer2.source.TrackGroupArray trackGroups = getVideoTrackGroups();
      // For example, after getTrackFormats has listed one group of four formats,
      // selectedGroupIndex is 0 and setSelectedTrack(2) pins track 2 of group 0 with the fixed
      // factory.
      com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride override =
          new com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride(trackSelectionFactory, selectedGroupIndex,
              selectedTrack);
      trackSelector.setSelectionOverride(rendererIndex, trackGroups, override);
    }
  }

  /**
   * Flattens the formats of every video track group into one list; it is empty while no player or
   * mapped track info exists. It also records selectedGroupIndex as a side effect.
   */
  public List<Format> getTrackFormats() {
    List<Format> formats = new ArrayList<>();
    com.google.android.exoplayer2.source.TrackGroupArray trackGroups = getVideoTrackGroups();

    collectTrackFormats(formats, trackGroups);
    return formats;
  }

  /**
   * Returns the internal forwarding listener, or null while no player exists.
   */
  public com.google.android.exoplayer2.video.VideoRendererEventListener getVideoListener() {
    return (player == null) ? null : videoRendererListener;
  }

  /**
   * Reports the play-when-ready intent, so it is true while buffering as well as while actually
   * playing.
   */
  public boolean isPlaying() {
    return (player != null && player.getPlayWhenReady());
  }

  public boolean isLoading() {
    return (player != null && player.isLoading());
  }

  /**
   * Ignored until the first ready state, so a pause issued during initial buffering does not stop
   * the playback that preparePlayback started.
   */
  public void pause() {
    if (player != null && renderedFirstFrame) {
      player.setPlayWhenReady(false);
    }
  }

  /**
   * Creates or rewinds the player, attaches the surface, prepares the media source if needed and
   * starts playback. When the surface is missing it reports an error, stops and releases instead.
   */
  public void preparePlayback() {
    Log.d(TAG, " onPreparePlay1. Need prepare:"+needsPrepare);
    // Restarts the elapsed-time clock used by the log lines that follow.
    markStart();

    // With an existing player this is a re-preparation after an error, so it seeks back before
    // preparing again; otherwise a new player is created.
    if (needsPrepare) {
      if (player != null) {
        player.seekTo(resumePosition);
      } else {
        player = createPlayer();
      }
    }
    Log.d(TAG, " onPreparePlay surface"+Thread.currentThread().hashCode() );
    // Checked after the player exists so that release can tear it down; release also calls
    // onCompleted on the callback.
    if (surface == null) {
      reportInternalError("loadError", new NullPointerException("Surface is not set"));
      stop();
      release();
      return;
    }

    player.setVideoSurface(surface);

    // Skipped when a player is already prepared, so calling this again only re-attaches the
    // surface and resumes playback.
    if (needsPrepare) {
      ensureMediaSource();
      player.prepare(mediaSource);
    }

    needsPrepare = false;
    player.setPlayWhenReady(true);
  }

  /**
   * Prepares without attaching a surface or starting playback, so the caller must still call
   * setSurface and then play or preparePlayback to show video.
   */
  public void prepareWithSource() {
    if (player != null) {
      player.seekTo(resumePosition);
      ensureMediaSource();
      player.prepare(mediaSource);

    } else {
      player = createPlayer();
      player.seekTo(resumePosition);
      ensureMediaSource();
      player.prepare(mediaSource);
    }
    needsPrepare = false;
  }

  /**
   * Resets position and flags so the next preparation builds a fresh player; the finally block
   * calls onCompleted even when there was no player, or when release throws.
   */
  public void release() {
    try {
      if (player != null) {
        resumePosition = 0;
        player.release();
        player = null;
        renderedFirstFrame = false;
        needsPrepare = true;
      }
    } finally {
      if (playerCallback != null) {
        playerCallback.onCompleted();
      }
    }
  }

  /**
   * Without a player this runs the full preparePlayback path, including the surface check; with a
   * player, both branches simply resume.
   */
  public void play() {
    if (player != null && renderedFirstFrame) {
      player.setPlayWhenReady(true);
    } else if (player != null) {
      player.setPlayWhenReady(true);
    } else {
      preparePlayback();
    }
  }

  /**
   * Returns false and does nothing while there is no player or no prepared source, including after
   * a player error has marked needsPrepare.
   */
  public boolean seekTo(long position) {
    if (player != null && !needsPrepare) {
      player.seekTo(position);
      return true;
    }
    return false;
  }

  public void setMediaSourceListener(
      com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener) {
    mediaSourceListener = listener;
  }

  public void setErrorListener(
      com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener listener) {
    errorListener = listener;
  }

  /**
   * Receives the audio renderer events after the event logger.
   */
  public void setAudioEventListener(
      com.google.android.exoplayer2.audio.AudioRendererEventListener listener) {
    audioEventListener = listener;
  }

  /**
   * Receives the video renderer events after the event logger.
   */
  public void setVideoEventListener(
      com.google.android.exoplayer2.video.VideoRendererEventListener listener) {
    videoEventListener = listener;
  }

  /**
   * Exposed even while there is no player, unlike getMetadataOutput, which returns the same object
   * only when a player exists.
   */
  public com.google.android.exoplayer2.ExoPlayer.EventListener getEventLogger() {
    return eventLogger;
  }

  /**
   * The listener that passes the player's video size on to the VideoSizeListener.
   */
  public com.google.android.exoplayer2.SimpleExoPlayer.VideoListener getSizeListener() {
    return videoListener;
  }



  /**
   * Called from both videoListener and videoRendererListener when the size changes, and only while
   * a player exists.
   */
  public void setVideoSizeListener(VideoSizeListener listener) {
    videoSizeListener = listener;
  }

  /**
   * Only stores the surface; a running player picks it up on the next preparePlayback call.
   */
  public void setSurface(Surface surface) {
    Log.d(TAG,
        "setSurface: "+surface);
    this.surface = surface;
  }

  public void setVolume(float volume) {
    if (player != null) {
      player.setVolume(volume);
    }
  }

  /**
   * Uses elapsedRealtime, which keeps counting through deep sleep and is not affected by
   * wall-clock changes.
   */
  public void markStart() {
    startTime = SystemClock.elapsedRealtime();
    Log.d(TAG, "start [0]");
  }

  /**
   * Pauses but keeps the player, its position and its prepared source; only release discards them.
   */
  public void stop() {
    if (player != null) {
      player.setPlayWhenReady(false);
    }
    logEnd();
  }


  /**
   * Created in the constructor and shared by every forwarding listener below, each of which calls
   * it before the external listener.
   */
  private PlayerEventLogger eventLogger;


  /**
   * An empty extension infers the type from the URI path, while a non-empty one is tested as
   * ".ext". For example, ".../index.m3u8" yields 2 and an HLS source, while ".../clip.mp4" yields
   * 3 and an extractor source.
   */
  private com.google.android.exoplayer2.source.MediaSource buildMediaSource(Uri uri,
      String overrideExtension) {
    int type = TextUtils.isEmpty(overrideExtension)
        ? com.google.android.exoplayer2.util.Util.inferContentType(uri.getPath())
        : com.google.android.exoplayer2.util.Util.inferContentType("." + overrideExtension);
    switch (type) {
      // HLS stream
      case 2:
        return new com.google.android.exoplayer2.source.hls.HlsMediaSource(uri, dataSourceFactory, handler,
            mediaSourceEventListener);
      // Any other stream, read through extractors
      case 3:
        return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, dataSourceFactory,
            new DefaultExtractorsFactory(), handler, loadErrorListener);
      // Any other inferred type, including DASH and SmoothStreaming, ends in an
      // IllegalStateException, which reaches the caller of the preparing method.
      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  /**
   * Wires all internal listeners into a new player and announces it to the callback, so the
   * callback always sees the current instance after each re-creation.
   */
  private com.google.android.exoplayer2.SimpleExoPlayer createPlayer() {
    com.google.android.exoplayer2.SimpleExoPlayer player =
        com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(context, trackSelector);
    // The cast relies on PlayerEventLogger implementing MetadataRenderer.Output.
    player.setMetadataOutput((com.google.android.exoplayer2.metadata.MetadataRenderer.Output) eventLogger);
    player.setVideoListener(videoListener);
    player.setVideoDebugListener(videoRendererListener);
    player.setAudioDebugListener(audioRendererListener);
    player.addListener(playerEventListener);
    if (playerCallback != null) {
      playerCallback.onPlayerChanged(player);
    }
    return player;
  }

  /**
   * Passes an empty extension, so the content type always comes from the URI path of the
   * configured stream.
   */
  private void ensureMediaSource() {
    if (mediaSource == null) {
      mediaSource = buildMediaSource(mediaConfig.getUri(), "");
    }
  }

  /**
   * Leaves the list unchanged when the array is null, which happens before any tracks are mapped.
   */
  private void collectTrackFormats(List<Format> formats,
      com.google.android.exoplayer2.source.TrackGroupArray trackGroups) {

    if (trackGroups == null) {
      Log.w(TAG, "getFormatList:  Track group Array is null..");
      return;
    }

    for (int i = 0; i < trackGroups.length; i++) {
      com.google.android.exoplayer2.source.TrackGroup trackGroup = trackGroups.get(i);
      // Overwritten on each pass, so after the loop it holds the last group's index, for example 1
      // when there are two groups.
      selectedGroupIndex = i;
      Log.d(TAG, "getTrackData: Group:" + trackGroup);
      for (int j = 0; j < trackGroup.length; j++) {
        Format format = trackGroup.getFormat(j);
        formats.add(format);
        Log.d(TAG, "getTrackData: " + format);
      }
    }
  }


  /**
   * Divides in floating point so that fractions survive; 1500 ms becomes "1.50".
   */
  private String formatSeconds(long timeMs) {
    return secondsFormat.format(timeMs / 1000f);
  }

  /**
   * Unlike getVideoTrackGroups, this also requires the renderer to be enabled or started, so it
   * returns -1 before track selection or when video is disabled.
   */
  private int getVideoRendererIndex() {
    if (player == null) {
      return -1;
    }

    // A local copy keeps the loop on one instance even if the field changes during the scan.
    com.google.android.exoplayer2.SimpleExoPlayer player = this.player;
    int rendererCount = player.getRendererCount();
    for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
      com.google.android.exoplayer2.Renderer renderer = player.getRenderers()[rendererIndex];
      // Video renderer (track type 2) that is enabled (1) or started (2)
      if(renderer.getTrackType() == 2 &&
          (renderer.getState() == 1 || renderer.getState() == 2)){
        return rendererIndex;
      }
    }
    return -1;
  }


  /**
   * Returns the groups mapped to the first video-type renderer, whatever its state. The result is
   * null when there is no player, no video renderer, or no mapped track info yet, which is the
   * case before the first track selection.
   */
  private com.google.android.exoplayer2.source.TrackGroupArray getVideoTrackGroups() {
    if (player != null) {
      com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
      int rendererCount = player.getRendererCount();
      for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
        // Track groups of the first video renderer (type 2)
        if(player.getRendererType(rendererIndex) == 2){
          return trackInfo != null ? trackInfo.getTrackGroups(rendererIndex) : null;
        }
      }
    }
    return null;
  }

  /**
   * Meaningful only after markStart; before that startTime is 0 and the value is the whole time
   * since boot.
   */
  private String getElapsedTimeString() {
    return formatSeconds(SystemClock.elapsedRealtime() - startTime);
  }


  /**
   * Tells the callback first and then logs the error with the elapsed time and a short label.
   */
  private void reportInternalError(String name, Exception internalError) {
    if (playerCallback != null) {
      playerCallback.onError(internalError);
    }

    Log.e(TAG, "internalError [" + getElapsedTimeString() + ", " + name + "]", internalError);
  }

  // Reports player errors and playback state changes to the callback; other events are ignored.
  private com.google.android.exoplayer2.ExoPlayer.EventListener playerEventListener =
      new com.google.android.exoplayer2.ExoPlayer.EventListener() {

    @Override public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
    }

    @Override public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest) {
    }

    @Override public void onLoadingChanged(boolean isLoading) {
    }

    // Runs on ExoPlayer's application thread. It informs the callback, shows a long Toast with a
    // readable message, and marks the player for re-preparation.
    @Override
    public void onPlayerError(ExoPlaybackException e) {

      Log.e(TAG, "playerFailed [" + getElapsedTimeString() + "]", e);
      if (playerCallback != null) {
        playerCallback.onError(e);
      }
      // Stays null when the exception has no message, in which case no Toast is shown.
      String errorString = null;
      if (e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
        // Special case for decoder initialization failures.
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) e.getCause();
        // A null decoder name means no decoder could be found, as opposed to one that was found
        // but failed to start.
        if (decoderInitializationException.decoderName == null) {
          if (decoderInitializationException.getCause()
              instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = context.getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.secureDecoderRequired) {
            errorString = context.getString(R.string.error_no_secure_decoder,
                decoderInitializationException.mimeType);
          } else {
            errorString = context.getString(R.string.error_no_decoder,
                decoderInitializationException.mimeType);
          }
        } else {
          errorString = context.getString(R.string.error_instantiating_decoder,
              decoderInitializationException.decoderName);
        }
      } else {
        errorString = e.getMessage();
      }
      if (errorString != null) {
        Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
        Log.e(TAG, errorString);
      }
      // The player is kept, so the next preparePlayback seeks to resumePosition and prepares the
      // same source again; seekTo returns false until then.
      needsPrepare = true;
    }

    @Override public void onPositionDiscontinuity() {
    }

    @Override public void onTracksChanged(
        com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
        com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    }

    // Passes the raw state number to the callback before logging; states 1 to 4 are idle,
    // buffering, ready and ended.
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

      if (playerCallback != null) {
        playerCallback.onStateChanged(playbackState);
      }
      String stateString;
      switch (playbackState) {
        case 1: {
          stateString = "playWhenReady=" + playWhenReady + ", playbackState=" + "idle";
        }
        break;
        case 2: {
          stateString = "playWhenReady=" + playWhenReady + ", playbackState=" + "buffering";
        }
        break;
        case 3: {
          // Fires onReady only once per player: later ready states after buffering or seeks skip
          // it until release clears the flag, and the flag is only set while a callback is
          // registered.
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

  /**
   * Receives size changes from SimpleExoPlayer and adds the player's current video MediaFormat
   * before passing them on.
   */
  private com.google.android.exoplayer2.SimpleExoPlayer.VideoListener videoListener =
      new com.google.android.exoplayer2.SimpleExoPlayer.VideoListener() {
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
      // The player check keeps getVideoMediaFormat from being called on a released player.
      if (videoSizeListener != null && player != null) {
        videoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
            pixelWidthHeightRatio, player.getVideoMediaFormat());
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

    // Left empty: first-frame handling is driven by the ready state in onPlayerStateChanged
    // instead.
    @Override public void onRenderedFirstFrame() {
    }

  };

  // Forwards video renderer events to the event logger, then to videoEventListener.
  private com.google.android.exoplayer2.video.VideoRendererEventListener videoRendererListener =
      new com.google.android.exoplayer2.video.VideoRendererEventListener() {

    @Override public void onVideoEnabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {
      eventLogger.onVideoEnabled(counters);
      if (videoEventListener != null) {
        videoEventListener.onVideoEnabled(counters);
      }
    }

    @Override public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
      eventLogger.onVideoDecoderInitialized(decoderName, initializedTimestampMs,
          initializationDurationMs);
      if (videoEventListener != null) {
        videoEventListener.onVideoDecoderInitialized(decoderName, initializedTimestampMs,
            initializationDurationMs);
      }

    }

    @Override public void onVideoDisabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {
      eventLogger.onVideoDisabled(counters);
      if (videoEventListener != null) {
        videoEventListener.onVideoDisabled(counters);
      }
    }

    @Override public void onVideoInputFormatChanged(Format format) {
      eventLogger.onVideoInputFormatChanged(format);
      if (videoEventListener != null) {
        videoEventListener.onVideoInputFormatChanged(format);
      }
    }

    // Besides forwarding, each dropped-frames report reaches the callback as a
    // DroppedFramesException with the count and position, so onError can also carry non-fatal
    // events.
    @Override public void onDroppedFrames(int count, long elapsedMs, int currentPosition) {
      eventLogger.onDroppedFrames(count, elapsedMs, currentPosition);
      if (videoEventListener != null) {
        videoEventListener.onDroppedFrames(count, elapsedMs, currentPosition);
      }
      if(playerCallback != null){
        playerCallback.onError(new DroppedFramesException(count, currentPosition));
      }
    }

    @Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio, MediaFormat mediaFormat) {
      eventLogger.onVideoSizeChanged(width, height, unappliedRotationDegrees,
          pixelWidthHeightRatio, mediaFormat);
      if (videoEventListener != null) {
        videoEventListener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
            pixelWidthHeightRatio, mediaFormat);
      }
      // Gives videoSizeListener the renderer's own MediaFormat; it also receives size changes from
      // videoListener.
      if (videoSizeListener != null && player != null) {
        videoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
            pixelWidthHeightRatio, mediaFormat);
      }
    }

    @Override public void onRenderedFirstFrame(Surface renderedFirstFrame) {
      eventLogger.onRenderedFirstFrame(renderedFirstFrame);
      if (videoEventListener != null) {
        videoEventListener.onRenderedFirstFrame(renderedFirstFrame);
      }
    }
  };

  // Forwards audio renderer events to the event logger, then to audioEventListener.
  private com.google.android.exoplayer2.audio.AudioRendererEventListener audioRendererListener =
      new com.google.android.exoplayer2.audio.AudioRendererEventListener() {

    @Override public void onAudioEnabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {
      eventLogger.onAudioEnabled(counters);
      if (audioEventListener != null) {
        audioEventListener.onAudioEnabled(counters);
      }
    }

    @Override public void onAudioSessionId(int sessionId) {
      eventLogger.onAudioSessionId(sessionId);
      if (audioEventListener != null) {
        audioEventListener.onAudioSessionId(sessionId);
      }
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
      eventLogger.onAudioDecoderInitialized(decoderName, initializedTimestampMs,
          initializationDurationMs);
      if (audioEventListener != null) {
        audioEventListener.onAudioDecoderInitialized(decoderName, initializedTimestampMs,
            initializationDurationMs);
      }
    }

    @Override public void onAudioInputFormatChanged(Format format) {
      eventLogger.onAudioInputFormatChanged(format);
      if (audioEventListener != null) {
        audioEventListener.onAudioInputFormatChanged(format);
      }
    }

    @Override public void onAudioDisabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {
      eventLogger.onAudioDisabled(counters);
      if (audioEventListener != null) {
        audioEventListener.onAudioDisabled(counters);
      }
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
      eventLogger.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
      if (audioEventListener != null) {
        audioEventListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
      }
    }
  };


  /**
   * Attached only to extractor-based (non-HLS) sources; load errors go to the logger and then to
   * errorListener.
   */
  private com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener loadErrorListener =
      new com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener() {
        @Override
        public void onLoadError(IOException error) {
          eventLogger.onLoadError(error);
          if(errorListener != null){
            errorListener.onLoadError(error);
          }
        }
      };

  // Forwards media source events to the event logger and to the registered listener.
  private com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener mediaSourceEventListener =
      new com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener() {

        // Attached only to HLS sources by buildMediaSource; every callback goes to the logger
        // first and then to mediaSourceListener when one is set.
        @Override
        public void onLoadStarted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType,
            int trackType, Format trackFormat, int trackSelectionReason,
            Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs) {
          eventLogger.onLoadStarted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
              trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .onLoadStarted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                    trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
          }
        }

        @Override public void onLoadCompleted(
            com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType,
            Format trackFormat, int trackSelectionReason, Object trackSelectionData,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
            long loadDurationMs, long bytesLoaded) {
          eventLogger.onLoadCompleted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
              trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
              loadDurationMs, bytesLoaded);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .onLoadCompleted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                    trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
                    loadDurationMs, bytesLoaded);
          }
        }

        @Override public void onLoadCanceled(
            com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType,
            Format trackFormat, int trackSelectionReason, Object trackSelectionData,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
            long loadDurationMs, long bytesLoaded) {
          eventLogger.onLoadCanceled(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
              trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
              loadDurationMs, bytesLoaded);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .onLoadCanceled(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                    trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
                    loadDurationMs, bytesLoaded);
          }
        }

        // Called whether or not the loader retries; wasCanceled tells the receivers that the load
        // was abandoned rather than failed.
        @Override
        public void onLoadError(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType,
            int trackType, Format trackFormat,
             int trackSelectionReason, Object trackSelectionData,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
            long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
          eventLogger.onLoadError(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
              mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded, error,
              wasCanceled);
          if (mediaSourceListener != null) {
            mediaSourceListener
                .onLoadError(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                    mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs,
                    bytesLoaded, error, wasCanceled);
          }
        }

        // Reports a switch in the format being played downstream, for example after adaptive
        // selection moves to another bitrate.
        @Override public void onDownstreamFormatChanged(int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
          eventLogger.onDownstreamFormatChanged(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);

          if (mediaSourceListener != null) {
            mediaSourceListener
                .onDownstreamFormatChanged(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
          }
        }


  };

}
