/*
 * Fans ExoPlayer's audio, video, metadata, player and media-source callbacks out to listeners
 * registered by kind. On each completed chunk load, it also reports that chunk's bitrate to an
 * analytics adapter. Each callback walks the set that matches its listener interface and calls the
 * same method with the same arguments; some first write a debug line under TAG. The listener sets
 * and the plugin are the only state: four add methods fill the matching sets and setPlugin swaps
 * the plugin, and each change affects only callbacks that come after it. HashSet iterators fail
 * fast, so adding a listener from inside a callback, or from another thread during one, can throw
 * ConcurrentModificationException.
 */
package com.syvonex.player.sdk;

import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.npaw.youbora.lib6.plugin.Plugin;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance implements six ExoPlayer listener interfaces, so it can stand in every listener
 * role at once. It re-dispatches each callback without changing its arguments.
 */
class PlayerEventForwarder implements com.google.android.exoplayer2.audio.AudioRendererEventListener,
        com.google.android.exoplayer2.metadata.MetadataRenderer.Output, com.google.android.exoplayer2.ExoPlayer.EventListener,
        com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener, com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener,
        com.google.android.exoplayer2.video.VideoRendererEventListener {
    /**
     * Log tag for the debug lines written by onAudioSessionId, onLoadingChanged,
     * onPlaybackParametersChanged, onPositionDiscontinuity, onRenderedFirstFrame and
     * onVideoSizeChanged.
     */
    public static final String TAG = "d";

    /**
     * HashSet keeps one entry per listener as judged by equals and hashCode, so adding the same
     * listener twice still delivers each event once. Iteration order is unspecified, so listeners
     * must not rely on being called in registration order.
     */
    private final Set<com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener> mediaSourceListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.audio.AudioRendererEventListener> audioListeners = new HashSet<>();
    private final Set<Object> audioDebugListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.ExoPlayer.EventListener> playerListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener> loadErrorListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.metadata.MetadataRenderer.Output> metadataListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.video.VideoRendererEventListener> videoListeners = new HashSet<>();


    /**
     * Read only by onLoadCompleted. It is null until setPlugin is called, and while it is null no
     * bitrate is reported.
     */
    private Plugin plugin;

    public PlayerEventForwarder(){
    }

    /**
     * A null listener is dropped rather than stored, so the forwarding loops never meet a null
     * element; the same holds for the other three add methods.
     */
    public void addMediaSourceListener(com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener) {
        if (listener != null) {
            mediaSourceListeners.add(listener);
        }
    }

    /**
     * Fills the set that receives the single-argument onLoadError from ExtractorMediaSource.
     */
    public void addLoadErrorListener(com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener listener) {
        if (listener != null) {
            loadErrorListeners.add(listener);
        }
    }

    /**
     * Fills the set that receives every audio renderer callback, including underruns and session
     * ids.
     */
    public void addAudioListener(com.google.android.exoplayer2.audio.AudioRendererEventListener listener) {
        if (listener != null) {
            audioListeners.add(listener);
        }
    }

    /**
     * Fills the set that receives every video renderer callback, from decoder setup to dropped
     * frames and size changes.
     */
    public void addVideoListener(com.google.android.exoplayer2.video.VideoRendererEventListener listener) {
        if (listener != null) {
            videoListeners.add(listener);
        }
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // Listeners are called one after another, so an exception from one stops delivery to the
        // rest and propagates to the caller. Every forwarding loop in this class behaves the same
        // way.
        for (com.google.android.exoplayer2.audio.AudioRendererEventListener listener : audioListeners) {
            listener.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void onAudioDisabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        for (com.google.android.exoplayer2.audio.AudioRendererEventListener listener : audioListeners) {
            listener.onAudioDisabled(decoderCounters);
        }
    }

    @Override
    public void onAudioEnabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        for (com.google.android.exoplayer2.audio.AudioRendererEventListener listener : audioListeners) {
            listener.onAudioEnabled(decoderCounters);
        }
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        for (com.google.android.exoplayer2.audio.AudioRendererEventListener listener : audioListeners) {
            listener.onAudioInputFormatChanged(format);
        }
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        // The log line is written before forwarding, so it appears even if a listener then throws.
        Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
        for (com.google.android.exoplayer2.audio.AudioRendererEventListener listener : audioListeners) {
            listener.onAudioSessionId(audioSessionId);
        }
    }


    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        for (com.google.android.exoplayer2.audio.AudioRendererEventListener listener : audioListeners) {
            listener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // Adaptive-source format changes go to the same set as load start, completion and cancel.
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : mediaSourceListeners) {
            listener.onDownstreamFormatChanged(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
        }
    }

    @Override
    public void onDroppedFrames(int droppedFrames, long elapsedMs, int currentPosition) {
        // Dropped-frame counts go only to video listeners, in the order the HashSet yields them.
        for (com.google.android.exoplayer2.video.VideoRendererEventListener listener : videoListeners) {
            listener.onDroppedFrames(droppedFrames, elapsedMs, currentPosition);
        }
    }

    @Override
    public void onLoadCanceled(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : mediaSourceListeners) {
            listener.onLoadCanceled(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
    }

    @Override
    public void onLoadCompleted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        // Listeners run before the bitrate report, so a listener that throws prevents the report
        // for that chunk.
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : mediaSourceListeners) {
            listener.onLoadCompleted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
        // Report the bitrate of loaded chunks of track type 0 or 2 to the analytics adapter
        if( trackFormat != null && plugin != null && plugin.getAdapter() != null && (trackType == 0 || trackType == 2 )){
            // The adapter from getAdapter() is cast to this one type, so an adapter of any other type
            // throws ClassCastException here. The plugin is read on each call, so a later
            // setPlugin takes effect on the next chunk.
            com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter adapter = (com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter) this.plugin.getAdapter();
            // Format.bitrate is passed unchanged; ExoPlayer gives it in bits per second, or as
            // Format.NO_VALUE (-1) when the format declares none, and that -1 is passed through as
            // is.
            adapter.reportBitrate(trackFormat.bitrate);
        }
    }

    @Override
    public void onLoadError(IOException error) {
        // Only the single-argument error from extractor sources reaches loadErrorListeners.
        for (com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener listener : loadErrorListeners) {
            listener.onLoadError(error);
        }
    }

    @Override
    public void onLoadError(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
    }

    @Override
    public void onLoadStarted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        for (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener : mediaSourceListeners) {
            listener.onLoadStarted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
        }
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Written under TAG before any player listener runs.
        Log.d(TAG, "loading [" + isLoading + "]");
        for (com.google.android.exoplayer2.ExoPlayer.EventListener listener : playerListeners) {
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
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
        // String.format here uses the default locale, so on some devices the decimal separator is
        // a comma, e.g. speed=1,00.
        Log.d(TAG, "playbackParameters "
                + String.format("[speed=%.2f, pitch=%.2f]", playbackParameters.speed, playbackParameters.pitch));
        for (com.google.android.exoplayer2.ExoPlayer.EventListener listener : playerListeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The player error object reaches each player listener unchanged.
        for (com.google.android.exoplayer2.ExoPlayer.EventListener listener : playerListeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is passed through as the raw int from ExoPlayer, with no mapping.
        for (com.google.android.exoplayer2.ExoPlayer.EventListener listener : playerListeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
        for (com.google.android.exoplayer2.ExoPlayer.EventListener listener : playerListeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        // The Surface is logged through its toString, so the text depends on the platform's
        // Surface implementation.
        Log.d(TAG, "renderedFirstFrame [" + surface + "]");
        for (com.google.android.exoplayer2.video.VideoRendererEventListener listener : videoListeners) {
            listener.onRenderedFirstFrame(surface);
        }
    }

    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest) {
        // The timeline and manifest objects are passed by reference, so listeners see the player's
        // own instances.
        for (com.google.android.exoplayer2.ExoPlayer.EventListener listener : playerListeners) {
            listener.onTimelineChanged(timeline, manifest);
        }
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        for (com.google.android.exoplayer2.ExoPlayer.EventListener listener : playerListeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        for (com.google.android.exoplayer2.video.VideoRendererEventListener listener : videoListeners) {
            listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void onVideoDisabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        for (com.google.android.exoplayer2.video.VideoRendererEventListener listener : videoListeners) {
            listener.onVideoDisabled(decoderCounters);
        }
    }

    @Override
    public void onVideoEnabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        for (com.google.android.exoplayer2.video.VideoRendererEventListener listener : videoListeners) {
            listener.onVideoEnabled(decoderCounters);
        }
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        for (com.google.android.exoplayer2.video.VideoRendererEventListener listener : videoListeners) {
            listener.onVideoInputFormatChanged(format);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat format) {
        // Only width and height are logged; the rotation, pixel ratio and MediaFormat are
        // forwarded but not written to the log.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
        for (com.google.android.exoplayer2.video.VideoRendererEventListener listener : videoListeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio, format);
        }
    }


    /**
     * Replaces the plugin read by onLoadCompleted. Passing null stops bitrate reporting from the
     * next completed load on.
     */
    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }
}
