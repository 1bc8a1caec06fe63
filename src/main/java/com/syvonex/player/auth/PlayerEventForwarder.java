/*
 * Receives ExoPlayer player, renderer, source and metadata callbacks as one listener and fans each
 * out to the listeners registered for that callback family. Each family has its own HashSet,
 * filled through the add methods, which drop null and keep one entry for a listener added twice.
 * Some callbacks also write a debug log line before forwarding, and completed loads can also
 * report the format's bitrate to the analytics adapter set through setAnalyticsCollector. No
 * method here removes a listener, and because the sets are HashSets, the order in which listeners
 * of one family are called is not defined.
 */
package com.syvonex.player.auth;

import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.analytics.sdk.core.adapter.PlayerAdapter;
import com.analytics.sdk.core.plugin.AnalyticsCollector;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PlayerEventForwarder implements
        AudioRendererEventListener,
        com.google.android.exoplayer2.metadata.MetadataRenderer.Output,
        ExoPlayer.EventListener,
        com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        VideoRendererEventListener {

    /**
     * Tag for the debug lines written by the audio session, loading, playback parameter,
     * discontinuity, first frame and video size callbacks.
     */
    public static final String LOG_TAG = "f";

    /**
     * Receives adaptive source events: load started, canceled and completed, plus downstream
     * format changes.
     */
    private final Set<com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener> sourceListeners = new HashSet<>();
    private final Set<AudioRendererEventListener> audioListeners = new HashSet<>();
    private final Set<Object> otherListeners = new HashSet<>();
    /**
     * Receives the player-level callbacks: loading, state, timeline, tracks, errors, playback
     * parameters and position discontinuities.
     */
    private final Set<ExoPlayer.EventListener> playerListeners = new HashSet<>();
    /**
     * Receives only the single-argument extractor load error callback.
     */
    private final Set<ExtractorMediaSource.EventListener> loadErrorListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.metadata.MetadataRenderer.Output> metadataListeners = new HashSet<>();
    /**
     * Receives video decoder, enable and disable, dropped frame, first frame and size callbacks.
     */
    private final Set<VideoRendererEventListener> videoListeners = new HashSet<>();

    /**
     * Optional; while it is null, onLoadCompleted only forwards and reports nothing.
     */
    private AnalyticsCollector analyticsCollector;


    /**
     * Null is ignored. The set uses equals and hashCode, so adding the same listener twice leaves
     * one entry and it is called once per event. Adding a listener from inside a callback of the
     * same family can make the running HashSet iteration throw ConcurrentModificationException.
     */
    public void addAudioListener(AudioRendererEventListener audioListener) {
        if (audioListener != null) {
            audioListeners.add(audioListener);
        }
    }

    /**
     * Same null and duplicate rules as addAudioListener.
     */
    public void addSourceListener(com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener) {
        if (listener != null) {
            sourceListeners.add(listener);
        }
    }

    /**
     * Same null and duplicate rules as addAudioListener.
     */
    public void addVideoListener(VideoRendererEventListener listener) {
        if (listener != null) {
            videoListeners.add(listener);
        }
    }

    /**
     * Same null and duplicate rules as addAudioListener.
     */
    public void addMetadataListener(com.google.android.exoplayer2.metadata.MetadataRenderer.Output metadataOutput) {
        if (metadataOutput != null) {
            metadataListeners.add(metadataOutput);
        }
    }

    /**
     * Same null and duplicate rules as addAudioListener.
     */
    public void addLoadErrorListener(ExtractorMediaSource.EventListener loadErrorListener) {
        if (loadErrorListener != null) {
            loadErrorListeners.add(loadErrorListener);
        }
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // Arguments pass through unchanged to each audio listener; with none registered the call
        // does nothing.
        for (AudioRendererEventListener listener : audioListeners) {
            listener.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void onAudioDisabled(DecoderCounters decoderCounters) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.onAudioDisabled(decoderCounters);
        }
    }

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.onAudioEnabled(decoderCounters);
        }
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.onAudioInputFormatChanged(format);
        }
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        // The line is logged before forwarding, so it appears even when no audio listener is
        // registered.
        Log.d(LOG_TAG, "audioSessionId [" + audioSessionId + "]");
        for (AudioRendererEventListener listener : audioListeners) {
            listener.onAudioSessionId(audioSessionId);
        }
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // Forwarded unchanged; trackSelectionData is an opaque object and is never inspected here.
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : sourceListeners) {
            listener.onDownstreamFormatChanged(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
        }
    }

    @Override
    public void onDroppedFrames(int droppedFrames, long elapsedMs, int positionDiscontinuityCount) {
        // Passes the count for the reporting interval straight through; nothing is summed here.
        for (VideoRendererEventListener listener : videoListeners) {
            listener.onDroppedFrames(droppedFrames, elapsedMs, positionDiscontinuityCount);
        }
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : sourceListeners) {
            listener.onLoadCanceled(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
    }

    /**
     * Besides forwarding, reports the format of loads with track type 0 or 2 to the analytics adapter.
     */
    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        // Listeners are notified before the analytics step, so an exception from the report cannot
        // stop them from seeing the event.
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : sourceListeners) {
            listener.onLoadCompleted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }

        // Every link is checked before the cast. For example, trackType 1 with a format reports
        // nothing, while trackType 2 with a bitrate of 800000 passes 800000. getAdapter must
        // return a PlayerAdapter, or the cast throws ClassCastException after the listeners have
        // run.
        if (trackFormat != null
                && analyticsCollector != null
                && analyticsCollector.getAdapter() != null
                && (trackType == 0 || trackType == 2)) {
            ((PlayerAdapter) analyticsCollector.getAdapter()).reportTrackFormat(trackFormat.bitrate);
        }
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {

    }

    @Override
    public void onLoadError(IOException error) {
        // Only this single-argument overload reaches loadErrorListeners.
        for (ExtractorMediaSource.EventListener listener : loadErrorListeners) {
            listener.onLoadError(error);
        }
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : sourceListeners) {
            listener.onLoadStarted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Logged on every change, both when loading starts and when it stops.
        Log.d(LOG_TAG, "loading [" + isLoading + "]");
        for (ExoPlayer.EventListener listener : playerListeners) {
            listener.onLoadingChanged(isLoading);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (com.google.android.exoplayer2.metadata.MetadataRenderer.Output listener : metadataListeners) {
            listener.onMetadata(metadata);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // String.format uses the default locale, so the decimal separator may be a comma; a speed
        // of 1.5 logs as speed=1.50.
        Log.d(LOG_TAG, "playbackParameters "
                + String.format("[speed=%.2f, pitch=%.2f]",
                playbackParameters.speed,
                playbackParameters.pitch));
        for (ExoPlayer.EventListener listener : playerListeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (ExoPlayer.EventListener listener : playerListeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is passed as the raw int from the player; no mapping happens here.
        for (ExoPlayer.EventListener listener : playerListeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(LOG_TAG, "positionDiscontinuity");
        for (ExoPlayer.EventListener listener : playerListeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        // The surface is logged through its toString.
        Log.d(LOG_TAG, "renderedFirstFrame [" + surface + "]");
        for (VideoRendererEventListener listener : videoListeners) {
            listener.onRenderedFirstFrame(surface);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // The manifest may be any object and is passed on without a cast.
        for (ExoPlayer.EventListener listener : playerListeners) {
            listener.onTimelineChanged(timeline, manifest);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        for (ExoPlayer.EventListener listener : playerListeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.onVideoDisabled(decoderCounters);
        }
    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.onVideoEnabled(decoderCounters);
        }
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.onVideoInputFormatChanged(format);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat mediaFormat) {
        // Only width and height are logged; rotation, pixel ratio and MediaFormat go to the
        // listeners alone.
        Log.d(LOG_TAG, "videoSizeChanged [" + width + ", " + height + "]");
        for (VideoRendererEventListener listener : videoListeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio, mediaFormat);
        }
    }


    /**
     * Can be replaced or cleared with null at any time; each onLoadCompleted reads whatever value
     * is current.
     */
    public void setAnalyticsCollector(AnalyticsCollector analyticsCollector) {
        this.analyticsCollector = analyticsCollector;
    }
}
