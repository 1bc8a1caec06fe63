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
import com.google.android.exoplayer2.n;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Fans each player callback out to every registered listener of the matching kind. Listeners live
 * in HashSets, so the call order is unspecified. Registering a listener from inside a callback
 * changes a set while it is being iterated and throws ConcurrentModificationException.
 */
public class PlayerEventForwarder implements
        AudioRendererEventListener,
        com.google.android.exoplayer2.metadata.d.a_2,
        n.a_2,
        com.google.android.exoplayer2.source.a_2,
        ExtractorMediaSource.EventListener,
        VideoRendererEventListener {

    public static final String LOG_TAG = "f";

    private final Set<com.google.android.exoplayer2.source.a_2> sourceListeners = new HashSet<>();
    private final Set<AudioRendererEventListener> audioListeners = new HashSet<>();
    private final Set<Object> otherListeners = new HashSet<>();
    private final Set<n.a_2> playerListeners = new HashSet<>();
    private final Set<ExtractorMediaSource.EventListener> loadErrorListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.metadata.d.a_2> metadataListeners = new HashSet<>();
    private final Set<VideoRendererEventListener> videoListeners = new HashSet<>();

    private AnalyticsCollector analyticsCollector;


    /**
     * Null is ignored. Adding the same listener again has no effect because the listeners are kept
     * in sets.
     */
    public void addAudioListener(AudioRendererEventListener audioListener) {
        if (audioListener != null) {
            audioListeners.add(audioListener);
        }
    }

    public void addSourceListener(com.google.android.exoplayer2.source.a_2 listener) {
        if (listener != null) {
            sourceListeners.add(listener);
        }
    }

    public void addVideoListener(VideoRendererEventListener listener) {
        if (listener != null) {
            videoListeners.add(listener);
        }
    }

    public void addMetadataListener(com.google.android.exoplayer2.metadata.d.a_2 metadataOutput) {
        if (metadataOutput != null) {
            metadataListeners.add(metadataOutput);
        }
    }

    public void addLoadErrorListener(ExtractorMediaSource.EventListener loadErrorListener) {
        if (loadErrorListener != null) {
            loadErrorListeners.add(loadErrorListener);
        }
    }

    @Override
    public void b(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.b(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void d(DecoderCounters decoderCounters) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.d(decoderCounters);
        }
    }

    @Override
    public void c(DecoderCounters decoderCounters) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.c(decoderCounters);
        }
    }

    @Override
    public void b(Format format) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.b(format);
        }
    }

    @Override
    public void a(int audioSessionId) {
        Log.d(LOG_TAG, "audioSessionId [" + audioSessionId + "]");
        for (AudioRendererEventListener listener : audioListeners) {
            listener.a(audioSessionId);
        }
    }

    @Override
    public void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        for (AudioRendererEventListener listener : audioListeners) {
            listener.a(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void a(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        for (com.google.android.exoplayer2.source.a_2 listener : sourceListeners) {
            listener.a(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
        }
    }

    @Override
    public void a(int droppedFrames, long elapsedMs, int positionDiscontinuityCount) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.a(droppedFrames, elapsedMs, positionDiscontinuityCount);
        }
    }

    @Override
    public void b(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        for (com.google.android.exoplayer2.source.a_2 listener : sourceListeners) {
            listener.b(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
    }

    /**
     * Besides forwarding, reports the format of loads with track type 0 or 2 to the analytics adapter.
     */
    @Override
    public void a(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        // Source listeners get the event before the analytics report runs, so if a listener
        // throws, nothing is reported.
        for (com.google.android.exoplayer2.source.a_2 listener : sourceListeners) {
            listener.a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }

        // Reports only when a format, a collector and its adapter are all present and the track
        // type is 0 or 2. The adapter is cast to PlayerAdapter, so any other adapter type throws
        // ClassCastException.
        if (trackFormat != null
                && analyticsCollector != null
                && analyticsCollector.getAdapter() != null
                && (trackType == 0 || trackType == 2)) {
            ((PlayerAdapter) analyticsCollector.getAdapter()).reportTrackFormat(trackFormat.b);
        }
    }

    /**
     * This overload, which carries the IOException and the cancel flag, is not forwarded, so
     * source listeners never receive it.
     */
    @Override
    public void a(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {

    }

    /**
     * Only load errors that arrive through this single-argument callback reach the load-error
     * listeners.
     */
    @Override
    public void a(IOException error) {
        for (ExtractorMediaSource.EventListener listener : loadErrorListeners) {
            listener.a(error);
        }
    }

    @Override
    public void a(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        for (com.google.android.exoplayer2.source.a_2 listener : sourceListeners) {
            listener.a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
        }
    }

    @Override
    public void a(boolean isLoading) {
        Log.d(LOG_TAG, "loading [" + isLoading + "]");
        for (n.a_2 listener : playerListeners) {
            listener.a(isLoading);
        }
    }

    @Override
    public void a(Metadata metadata) {
        for (com.google.android.exoplayer2.metadata.d.a_2 listener : metadataListeners) {
            listener.a(metadata);
        }
    }

    @Override
    public void a(PlaybackParameters playbackParameters) {
        // String.format uses the default locale, so the decimal separator in this log line follows
        // the device locale.
        Log.d(LOG_TAG, "playbackParameters "
                + String.format("[speed=%.2f, pitch=%.2f]",
                playbackParameters.b,
                playbackParameters.c));
        for (n.a_2 listener : playerListeners) {
            listener.a(playbackParameters);
        }
    }

    @Override
    public void a(ExoPlaybackException error) {
        for (n.a_2 listener : playerListeners) {
            listener.a(error);
        }
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        for (n.a_2 listener : playerListeners) {
            listener.a(playWhenReady, playbackState);
        }
    }

    @Override
    public void a() {
        Log.d(LOG_TAG, "positionDiscontinuity");
        for (n.a_2 listener : playerListeners) {
            listener.a();
        }
    }

    @Override
    public void a(Surface surface) {
        Log.d(LOG_TAG, "renderedFirstFrame [" + surface + "]");
        for (VideoRendererEventListener listener : videoListeners) {
            listener.a(surface);
        }
    }

    @Override
    public void a(Timeline timeline, Object manifest) {
        for (n.a_2 listener : playerListeners) {
            listener.a(timeline, manifest);
        }
    }

    @Override
    public void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        for (n.a_2 listener : playerListeners) {
            listener.a(trackGroups, trackSelections);
        }
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.a(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void b(DecoderCounters decoderCounters) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.b(decoderCounters);
        }
    }

    @Override
    public void a(DecoderCounters decoderCounters) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.a(decoderCounters);
        }
    }

    @Override
    public void a(Format format) {
        for (VideoRendererEventListener listener : videoListeners) {
            listener.a(format);
        }
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat mediaFormat) {
        Log.d(LOG_TAG, "videoSizeChanged [" + width + ", " + height + "]");
        for (VideoRendererEventListener listener : videoListeners) {
            listener.a(width, height, unappliedRotationDegrees, pixelWidthHeightRatio, mediaFormat);
        }
    }


    /**
     * May be null. Track-format reporting is then skipped.
     */
    public void setAnalyticsCollector(AnalyticsCollector analyticsCollector) {
        this.analyticsCollector = analyticsCollector;
    }
}
