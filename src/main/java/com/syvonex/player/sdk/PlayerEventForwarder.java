package com.syvonex.player.sdk;

import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.a.a.a.e.b;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Fans each callback out to the listeners registered for that kind of event. On load completion it
 * also reports the chunk's format bitrate to the analytics plugin, when a plugin is set.
 */
class PlayerEventForwarder implements com.google.android.exoplayer2.audio.d,
        com.google.android.exoplayer2.metadata.d.a_2, com.google.android.exoplayer2.n.a_2,
        com.google.android.exoplayer2.source.a_2, com.google.android.exoplayer2.source.e.a_2,
        com.google.android.exoplayer2.video.e {
    /**
     * This tag is used only for the few callbacks this class logs itself.
     */
    public static final String TAG = "d";

    /**
     * Because these are HashSets, a listener added twice is called once, and the order in which
     * listeners are called is undefined.
     */
    private final Set<com.google.android.exoplayer2.source.a_2> mediaSourceListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.audio.d> audioListeners = new HashSet<>();
    private final Set<Object> audioDebugListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.n.a_2> playerListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.source.e.a_2> loadErrorListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.metadata.d.a_2> metadataListeners = new HashSet<>();
    private final Set<com.google.android.exoplayer2.video.e> videoListeners = new HashSet<>();


    private b plugin;

    public PlayerEventForwarder(){
    }

    /**
     * A null listener is ignored. Adding the same listener again has no effect.
     */
    public void addMediaSourceListener(com.google.android.exoplayer2.source.a_2 listener) {
        if (listener != null) {
            mediaSourceListeners.add(listener);
        }
    }

    public void addLoadErrorListener(com.google.android.exoplayer2.source.e.a_2 listener) {
        if (listener != null) {
            loadErrorListeners.add(listener);
        }
    }

    @Override
    public void b(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        for (com.google.android.exoplayer2.audio.d listener : audioListeners) {
            listener.b(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void d(com.google.android.exoplayer2.a.d decoderCounters) {
        for (com.google.android.exoplayer2.audio.d listener : audioListeners) {
            listener.d(decoderCounters);
        }
    }

    @Override
    public void c(com.google.android.exoplayer2.a.d decoderCounters) {
        for (com.google.android.exoplayer2.audio.d listener : audioListeners) {
            listener.c(decoderCounters);
        }
    }

    @Override
    public void b(Format format) {
        for (com.google.android.exoplayer2.audio.d listener : audioListeners) {
            listener.b(format);
        }
    }

    @Override
    public void a(int audioSessionId) {
        Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
        for (com.google.android.exoplayer2.audio.d listener : audioListeners) {
            listener.a(audioSessionId);
        }
    }


    @Override
    public void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        for (com.google.android.exoplayer2.audio.d listener : audioListeners) {
            listener.a(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void a(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // A listener must not add to this set from inside a callback. Changing a HashSet during a
        // for-each loop throws ConcurrentModificationException.
        for (com.google.android.exoplayer2.source.a_2 listener : mediaSourceListeners) {
            listener.a(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
        }
    }

    @Override
    public void a(int droppedFrames, long elapsedMs, int currentPosition) {
        for (com.google.android.exoplayer2.video.e listener : videoListeners) {
            listener.a(droppedFrames, elapsedMs, currentPosition);
        }
    }

    @Override
    public void b(com.google.android.exoplayer2.upstream.f dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        for (com.google.android.exoplayer2.source.a_2 listener : mediaSourceListeners) {
            listener.b(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
    }

    @Override
    public void a(com.google.android.exoplayer2.upstream.f dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        for (com.google.android.exoplayer2.source.a_2 listener : mediaSourceListeners) {
            listener.a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
        }
        // Report the bitrate of loaded chunks of track type 0 or 2 to the analytics adapter
        if( trackFormat != null && plugin != null && plugin.h() != null && (trackType == 0 || trackType == 2 )){
            // The adapter from h() is cast to this one type, so an adapter of any other type
            // throws ClassCastException here. The plugin is read on each call, so a later
            // setPlugin takes effect on the next chunk.
            com.a.a.a.c.a_2 adapter = (com.a.a.a.c.a_2) this.plugin.h();
            adapter.a(trackFormat.b);
        }
    }

    @Override
    public void a(IOException error) {
        for (com.google.android.exoplayer2.source.e.a_2 listener : loadErrorListeners) {
            listener.a(error);
        }
    }

    /**
     * This load-error callback reaches no listener. Only the plain IOException callback is passed
     * on to loadErrorListeners.
     */
    @Override
    public void a(com.google.android.exoplayer2.upstream.f dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
    }

    @Override
    public void a(com.google.android.exoplayer2.upstream.f dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        for (com.google.android.exoplayer2.source.a_2 listener : mediaSourceListeners) {
            listener.a(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
        }
    }


    @Override
    public void a(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
        for (com.google.android.exoplayer2.n.a_2 listener : playerListeners) {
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
    public void a(com.google.android.exoplayer2.m playbackParameters) {
        Log.d(TAG, "playbackParameters "
                + String.format("[speed=%.2f, pitch=%.2f]", playbackParameters.b, playbackParameters.c));
        for (com.google.android.exoplayer2.n.a_2 listener : playerListeners) {
            listener.a(playbackParameters);
        }
    }


    @Override
    public void a(ExoPlaybackException error) {
        for (com.google.android.exoplayer2.n.a_2 listener : playerListeners) {
            listener.a(error);
        }
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        for (com.google.android.exoplayer2.n.a_2 listener : playerListeners) {
            listener.a(playWhenReady, playbackState);
        }
    }

    @Override
    public void a() {
        Log.d(TAG, "positionDiscontinuity");
        for (com.google.android.exoplayer2.n.a_2 listener : playerListeners) {
            listener.a();
        }
    }

    @Override
    public void a(Surface surface) {
        Log.d(TAG, "renderedFirstFrame [" + surface + "]");
        for (com.google.android.exoplayer2.video.e listener : videoListeners) {
            listener.a(surface);
        }
    }

    @Override
    public void a(com.google.android.exoplayer2.t timeline, Object manifest) {
        for (com.google.android.exoplayer2.n.a_2 listener : playerListeners) {
            listener.a(timeline, manifest);
        }
    }

    @Override
    public void a(com.google.android.exoplayer2.source.o trackGroups, com.google.android.exoplayer2.b.g trackSelections) {
        for (com.google.android.exoplayer2.n.a_2 listener : playerListeners) {
            listener.a(trackGroups, trackSelections);
        }
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        for (com.google.android.exoplayer2.video.e listener : videoListeners) {
            listener.a(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void b(com.google.android.exoplayer2.a.d decoderCounters) {
        for (com.google.android.exoplayer2.video.e listener : videoListeners) {
            listener.b(decoderCounters);
        }
    }

    @Override
    public void a(com.google.android.exoplayer2.a.d decoderCounters) {
        for (com.google.android.exoplayer2.video.e listener : videoListeners) {
            listener.b(decoderCounters);
        }
    }

    @Override
    public void a(Format format) {
        for (com.google.android.exoplayer2.video.e listener : videoListeners) {
            listener.a(format);
        }
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat format) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
        for (com.google.android.exoplayer2.video.e listener : videoListeners) {
            listener.a(width, height, unappliedRotationDegrees, pixelWidthHeightRatio, format);
        }
    }


    /**
     * The plugin may be set, replaced or cleared to null at any time. The bitrate report checks
     * for null on every call.
     */
    public void setPlugin(b plugin) {
        this.plugin = plugin;
    }
}
