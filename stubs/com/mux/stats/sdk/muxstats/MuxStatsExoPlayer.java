// Stand-in for Mux's ExoPlayer binding (com.mux.stats.sdk.muxstats.MuxStatsExoPlayer), which is not
// served here: it binds the in-tree Mux core (src/main/java/com/mux/stats/sdk) to one ExoPlayer,
// turning the player's events into the core's playback events for its trackers. Only the members
// PreRollPlayer calls.
package com.mux.stats.sdk.muxstats;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.data.PlayerData;
import com.mux.stats.sdk.data.PlayerData2;
import com.mux.stats.sdk.data.PlayerData3;
import com.mux.stats.sdk.data.VideoData;
import com.mux.stats.sdk.event.Dispatcher;
import com.mux.stats.sdk.event.Event2;
import com.mux.stats.sdk.event.FilteredDispatcher;
import com.mux.stats.sdk.event.IndexedDispatcher;
import com.mux.stats.sdk.event.TrackableEvent;
import com.mux.stats.sdk.event.ViewMetricEvent;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;
import com.mux.stats.sdk.event.type.ErrorEvent;
import com.mux.stats.sdk.event.type.InternalHeartbeatEndEvent;
import com.mux.stats.sdk.event.type.InternalHeartbeatEvent;
import com.mux.stats.sdk.event.type.InternalSeekingEvent;
import com.mux.stats.sdk.event.type.PauseEvent;
import com.mux.stats.sdk.event.type.PlayEvent;
import com.mux.stats.sdk.event.type.PlayerReadyEvent;
import com.mux.stats.sdk.event.type.PlayingEvent;
import com.mux.stats.sdk.event.type.SeekedEvent;
import com.mux.stats.sdk.event.type.SeekingEvent;
import com.mux.stats.sdk.event.type.ViewEndEvent;
import com.mux.stats.sdk.event.type.ViewInitEvent;
import com.mux.stats.sdk.monitor.PlayTimeTracker;
import com.mux.stats.sdk.monitor.RebufferTracker;
import com.mux.stats.sdk.monitor.SeekTracker;
import com.mux.stats.sdk.monitor.StartupTracker;
import com.mux.stats.sdk.monitor.WatchTimeTracker;
import com.mux.stats.sdk.util.Clock;
import com.mux.stats.sdk.util.Logger;

/**
 * Mux monitoring of one ExoPlayer. It listens to the player from construction until release and
 * turns its state changes into Mux playback events: the view starts at construction, then play,
 * playing, pause, seeking, seeked and error follow the player, and internal heartbeats run every
 * 150 ms from playing until pause, end, error or release. Each event carries the player's position as source
 * time and the current wall-clock time as user time, and goes through the startup, seek, rebuffer,
 * play time and watch time trackers. Their view metrics are gathered for the view, and every
 * non-internal event is logged through the Mux Logger together with the customer's player and
 * video data.
 */
public class MuxStatsExoPlayer implements ExoPlayer.EventListener {

  private static final long HEARTBEAT_INTERVAL_MS = 150;

  private final SimpleExoPlayer player;
  private final String playerName;
  private final PlayerData customerPlayerData;
  private VideoData customerVideoData;

  /** Metrics the trackers have reported for the current view, e.g. watch time. */
  private final ExtraData viewMetrics = new ExtraData();
  /** Player state shared by every event: position, source and player size, fullscreen. */
  private final PlayerData2 playerState = new PlayerData2();
  private final PlayerData3 playerViewData = new PlayerData3();

  private final IndexedDispatcher dispatcher = new IndexedDispatcher();
  private final Clock clock = new Clock();
  private final Handler handler = new Handler(
      Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

  private TextureView playerView;
  private int screenWidth;
  private int screenHeight;

  private boolean playWhenReady;
  private int playbackState = ExoPlayer.STATE_IDLE;
  private boolean playingReported;
  private boolean readyReported;
  private boolean seeking;
  private boolean inHeartbeat;
  private boolean released;

  private final Runnable heartbeat = new Runnable() {
    @Override
    public void run() {
      dispatchPlayback(new InternalHeartbeatEvent(playerState));
      handler.postDelayed(this, HEARTBEAT_INTERVAL_MS);
    }
  };

  /**
   * Only non-internal events reach here: view metrics are merged into the view before the event
   * is logged.
   */
  private final Dispatcher reporter = new Dispatcher() {
    @Override
    public void dispatch(Event2 event) {
      if (event instanceof ViewMetricEvent) {
        viewMetrics.merge(((ViewMetricEvent) event).getViewData());
      }
      TrackableEvent trackable = new TrackableEvent(event.getType());
      trackable.setContentData(customerPlayerData);
      trackable.setVideoData(customerVideoData);
      trackable.setPlayerData(playerState);
      trackable.setPlayerData3(playerViewData);
      trackable.setViewData(viewMetrics);
      Logger.logEvent(playerName + " " + trackable);
    }
  };

  /**
   * Records the source size that the video renderer reports.
   */
  private final VideoRendererEventListener videoRendererListener = new VideoRendererEventListener() {
    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs, int currentPosition) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio, MediaFormat mediaFormat) {
      playerState.setSourceWidth(width);
      playerState.setSourceHeight(height);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }
  };

  /**
   * Mux reads nothing from the audio renderer; the listener lets callers wire both renderers
   * alike.
   */
  private final AudioRendererEventListener audioRendererListener = new AudioRendererEventListener() {
    @Override
    public void onAudioEnabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }
  };

  /**
   * Starts the view at once; the player's later changes arrive through its listener.
   */
  public MuxStatsExoPlayer(SimpleExoPlayer player, String playerName, PlayerData customerPlayerData,
      VideoData customerVideoData) {
    this.player = player;
    this.playerName = playerName;
    this.customerPlayerData = customerPlayerData;
    this.customerVideoData = customerVideoData;

    dispatcher.add(new StartupTracker(dispatcher));
    dispatcher.add(new SeekTracker(dispatcher));
    dispatcher.add(new RebufferTracker(dispatcher));
    dispatcher.add(new PlayTimeTracker(dispatcher));
    dispatcher.add(new WatchTimeTracker(dispatcher));
    dispatcher.add(new FilteredDispatcher(reporter));

    playWhenReady = player.getPlayWhenReady();
    player.addListener(this);
    dispatchPlayback(new ViewInitEvent(playerState));
    if (playWhenReady) {
      dispatchPlayback(new PlayEvent(playerState));
    }
  }

  /**
   * Later events carry this video data instead of the one given before.
   */
  public void setVideoData(VideoData videoData) {
    this.customerVideoData = videoData;
  }

  /**
   * The screen size in pixels; a player view at least this large counts as fullscreen.
   */
  public void setScreenSize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
  }

  /**
   * The view the video is shown in; its size is read for every event.
   */
  public void setPlayerView(TextureView view) {
    this.playerView = view;
  }

  public AudioRendererEventListener getAudioRendererEventListener() {
    return audioRendererListener;
  }

  public VideoRendererEventListener getVideoRendererEventListener() {
    return videoRendererListener;
  }

  /**
   * Ends the view and stops listening to the player. Later calls do nothing.
   */
  public void release() {
    if (released) {
      return;
    }
    stopHeartbeat();
    dispatchPlayback(new ViewEndEvent(playerState));
    player.removeListener(this);
    released = true;
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (playWhenReady && !this.playWhenReady) {
      dispatchPlayback(new PlayEvent(playerState));
    } else if (!playWhenReady && this.playWhenReady) {
      stopHeartbeat();
      playingReported = false;
      dispatchPlayback(new PauseEvent(playerState));
    }
    this.playWhenReady = playWhenReady;
    this.playbackState = playbackState;

    switch (playbackState) {
      case ExoPlayer.STATE_READY:
        if (!readyReported) {
          readyReported = true;
          dispatchPlayback(new PlayerReadyEvent(playerState));
        }
        if (seeking) {
          seeking = false;
          dispatchPlayback(new SeekedEvent(playerState));
        }
        if (playWhenReady && !playingReported) {
          playingReported = true;
          dispatchPlayback(new PlayingEvent(playerState));
          startHeartbeat();
        }
        break;
      case ExoPlayer.STATE_ENDED:
        stopHeartbeat();
        playingReported = false;
        break;
      default:
        break;
    }
  }

  /**
   * A jump of the position counts as a seek; it ends once the player is ready again.
   */
  @Override
  public void onPositionDiscontinuity() {
    if (!seeking) {
      seeking = true;
      dispatchPlayback(new InternalSeekingEvent(playerState));
      dispatchPlayback(new SeekingEvent(playerState));
    }
    if (playbackState == ExoPlayer.STATE_READY) {
      seeking = false;
      dispatchPlayback(new SeekedEvent(playerState));
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    stopHeartbeat();
    dispatchPlayback(new ErrorEvent(playerState));
  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest) {
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
  }

  private void startHeartbeat() {
    if (!inHeartbeat) {
      inHeartbeat = true;
      handler.post(heartbeat);
    }
  }

  /**
   * Ends a running heartbeat, which the trackers need to close watch time and rebuffering.
   */
  private void stopHeartbeat() {
    if (inHeartbeat) {
      inHeartbeat = false;
      handler.removeCallbacks(heartbeat);
      dispatchPlayback(new InternalHeartbeatEndEvent(playerState));
    }
  }

  /**
   * Stamps the event with the player's position, the player view's size and this moment, then
   * runs it through the trackers.
   */
  private void dispatchPlayback(AbstractPlaybackEvent event) {
    playerState.setSourceTime(player.getCurrentPosition());
    if (playerView != null) {
      int width = playerView.getWidth();
      int height = playerView.getHeight();
      playerState.setPlayerWidth(width);
      playerState.setPlayerHeight(height);
      playerState.setPlayerIsFullscreen(screenWidth > 0 && screenHeight > 0
          && Math.max(width, height) >= Math.max(screenWidth, screenHeight)
          && Math.min(width, height) >= Math.min(screenWidth, screenHeight));
    }
    ExtraData view = new ExtraData();
    view.merge(viewMetrics);
    view.setUserTime(clock.nowMillis());
    event.setViewData(view);
    event.setPlayerData(playerViewData);
    dispatcher.dispatch(event);
  }
}
