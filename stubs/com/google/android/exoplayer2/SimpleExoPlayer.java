// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Keeps the player's state without playing anything: preparing buffers while the source loads
 * (its playlist or first bytes) and then is ready with the source's tracks, or idle with the
 * source's error; the position runs with the clock while ready and playing, and listeners
 * hear of every change on the thread that built the player. Playback ends when the position
 * reaches the source's duration, when the source knows it. With the app's fork members getRenderers() and
 * getVideoMediaFormat().
 */
public class SimpleExoPlayer implements ExoPlayer {

  public interface VideoListener {

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
  }

  /** One seekable window whose duration is unknown. */
  private static final Timeline TIMELINE = new Timeline() {
    @Override
    public int getWindowCount() {
      return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window) {
      window.isSeekable = true;
      window.isDynamic = false;
      window.durationUs = C.TIME_UNSET;
      return window;
    }

    @Override
    public int getPeriodCount() {
      return 1;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period) {
      period.durationUs = C.TIME_UNSET;
      return period;
    }
  };

  private final Handler handler = new Handler(
      Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
  private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
  private final TrackSelector trackSelector;
  private final BaseRenderer[] renderers = {new MediaCodecRenderer(C.TRACK_TYPE_VIDEO)};

  /** The source being prepared or played; null once released. */
  private MediaSource source;
  private int playbackState = STATE_IDLE;
  private boolean playWhenReady;
  private boolean isLoading;
  private TrackGroupArray trackGroups;
  private TrackSelectionArray trackSelections;
  /** The position when the clock last stopped or a seek set it. */
  private long positionMs;
  /** When the position started to run with the clock, or -1 while it stands. */
  private long runningSinceMs = -1;
  /** The prepared source's duration, or C.TIME_UNSET. */
  private long durationMs = C.TIME_UNSET;
  private final Runnable end = this::onEnded;

  SimpleExoPlayer(TrackSelector trackSelector) {
    this.trackSelector = trackSelector;
    trackSelector.init(this::onTrackSelectionsInvalidated);
  }

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public void removeListener(EventListener listener) {
    listeners.remove(listener);
  }

  /** Nothing is decoded, so there is no video size or frame to report. */
  public void setVideoListener(VideoListener listener) {
  }

  /** Nothing is decoded, so there are no renderer events to report. */
  public void setVideoDebugListener(VideoRendererEventListener listener) {
  }

  /** There is no audio renderer. */
  public void setAudioDebugListener(AudioRendererEventListener listener) {
  }

  /** No metadata is read. */
  public void setMetadataOutput(MetadataRenderer.Output output) {
  }

  /** Nothing is drawn on it. */
  public void setVideoSurface(Surface surface) {
  }

  /** Nothing is heard. */
  public void setVolume(float volume) {
  }

  /**
   * Buffers while the source loads on a loader thread; is ready on the player's thread once it
   * has loaded, or fails with the source's error.
   */
  public void prepare(MediaSource mediaSource) {
    source = mediaSource;
    playbackState = STATE_BUFFERING;
    isLoading = true;
    updateRunning();
    notifyListeners(listener -> listener.onLoadingChanged(true));
    notifyStateChanged();
    new Thread(() -> {
      try {
        mediaSource.prepareSource();
        handler.post(() -> onSourcePrepared(mediaSource));
      } catch (IOException e) {
        handler.post(() -> onSourceError(mediaSource, e));
      }
    }, "ExoPlayerLoader").start();
  }

  /** As ExoPlayer does on a source error: idle, not loading, the error told, then the state. */
  private void onSourceError(MediaSource mediaSource, IOException error) {
    if (source != mediaSource) {
      return;
    }
    isLoading = false;
    playbackState = STATE_IDLE;
    updateRunning();
    ExoPlaybackException playbackError = ExoPlaybackException.createForSource(error);
    for (EventListener listener : listeners) {
      listener.onLoadingChanged(false);
      listener.onPlayerError(playbackError);
      listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
  }

  private void onSourcePrepared(MediaSource mediaSource) {
    if (source != mediaSource) {
      return;
    }
    trackGroups = mediaSource.getTrackGroups();
    trackSelections = trackSelector.selectTracks(renderers, trackGroups);
    durationMs = mediaSource.getDurationMs();
    isLoading = false;
    playbackState = STATE_READY;
    updateRunning();
    for (EventListener listener : listeners) {
      listener.onTimelineChanged(TIMELINE, null);
      listener.onTracksChanged(trackGroups, trackSelections);
      listener.onLoadingChanged(false);
      listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
  }

  private void onTrackSelectionsInvalidated() {
    if (trackGroups != null) {
      TrackGroupArray groups = trackGroups;
      TrackSelectionArray selections = trackSelector.selectTracks(renderers, groups);
      trackSelections = selections;
      updateRunning();
      notifyListeners(listener -> listener.onTracksChanged(groups, selections));
    }
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      this.playWhenReady = playWhenReady;
      updateRunning();
      notifyStateChanged();
    }
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public boolean isLoading() {
    return isLoading;
  }

  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
    if (runningSinceMs != -1) {
      runningSinceMs = SystemClock.elapsedRealtime();
      scheduleEnd();
    }
    if (playbackState != STATE_IDLE) {
      notifyListeners(EventListener::onPositionDiscontinuity);
    }
  }

  public long getCurrentPosition() {
    return runningSinceMs == -1 ? positionMs
        : positionMs + SystemClock.elapsedRealtime() - runningSinceMs;
  }

  /** The prepared source's length, C.TIME_UNSET before that or when the source does not know it. */
  public long getDuration() {
    return durationMs;
  }

  /** Nothing is loaded ahead of the position. */
  public long getBufferedPosition() {
    return getCurrentPosition();
  }

  /** Drops pending events; listeners hear nothing of the release. */
  public void release() {
    handler.removeCallbacksAndMessages(null);
    source = null;
    trackGroups = null;
    trackSelections = null;
    durationMs = C.TIME_UNSET;
    playbackState = STATE_IDLE;
    isLoading = false;
    updateRunning();
  }

  public int getRendererCount() {
    return renderers.length;
  }

  public int getRendererType(int index) {
    return renderers[index].getTrackType();
  }

  public Renderer[] getRenderers() {
    return renderers;
  }

  /** The decoder's output format: null, as no decoder runs. */
  public MediaFormat getVideoMediaFormat() {
    return null;
  }

  /**
   * Starts or stops the clock and sets each renderer's state: started while ready and playing,
   * enabled while it has a track selected, disabled otherwise.
   */
  private void updateRunning() {
    boolean running = playWhenReady && playbackState == STATE_READY;
    if (running && runningSinceMs == -1) {
      runningSinceMs = SystemClock.elapsedRealtime();
    } else if (!running && runningSinceMs != -1) {
      positionMs = getCurrentPosition();
      runningSinceMs = -1;
    }
    for (int i = 0; i < renderers.length; i++) {
      boolean enabled = trackSelections != null && trackSelections.get(i) != null;
      renderers[i].state = !enabled ? Renderer.STATE_DISABLED
          : running ? Renderer.STATE_STARTED : Renderer.STATE_ENABLED;
    }
    scheduleEnd();
  }

  /** While the clock runs over a known duration, the end is due when the position reaches it. */
  private void scheduleEnd() {
    handler.removeCallbacks(end);
    if (runningSinceMs != -1 && durationMs != C.TIME_UNSET) {
      handler.postDelayed(end, Math.max(0, durationMs - getCurrentPosition()));
    }
  }

  private void onEnded() {
    positionMs = durationMs;
    runningSinceMs = -1;
    playbackState = STATE_ENDED;
    updateRunning();
    notifyStateChanged();
  }

  private void notifyStateChanged() {
    boolean playWhenReady = this.playWhenReady;
    int playbackState = this.playbackState;
    notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, playbackState));
  }

  /** Delivers an event on the player's thread after the current call returns. */
  private void notifyListeners(Consumer<EventListener> event) {
    handler.post(() -> {
      for (EventListener listener : listeners) {
        event.accept(listener);
      }
    });
  }
}
