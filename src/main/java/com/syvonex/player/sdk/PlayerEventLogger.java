/*
 * Writes a readable Android log trace of ExoPlayer playback: state changes, decoder and format
 * changes, timeline shape, the full track mapping with selection and support flags, and ID3 or
 * EMSG metadata. Times in these lines are seconds since this logger was built, formatted to two
 * decimals by the shared TIME_FORMAT. onTracksChanged reads the mapping from the
 * MappingTrackSelector given to the constructor, so it shows whatever that selector last mapped.
 * The Window and Period fields are scratch objects that onTimelineChanged refills, so one instance
 * should not get callbacks from several threads at once. Every line is logged under the tag
 * "EventLogger"; player errors, load errors and audio underruns use the error level.
 */
package com.syvonex.player.sdk;

import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

final class PlayerEventLogger implements com.google.android.exoplayer2.audio.AudioRendererEventListener,
        com.google.android.exoplayer2.metadata.MetadataRenderer.Output, com.google.android.exoplayer2.ExoPlayer.EventListener,
        com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener, com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener,
        com.google.android.exoplayer2.video.VideoRendererEventListener {

    /**
     * A fixed US locale, exactly two fraction digits and no grouping keep times the same on every
     * device; 1234567 ms is logged as 1234.57, not 1,234.57. The instance is shared by all loggers
     * and is set up once when the class loads.
     */
    private static final NumberFormat TIME_FORMAT;
    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
        TIME_FORMAT.setGroupingUsed(false);
    }

    /**
     * Only read, in onTracksChanged, to get the current mapped track info; the logger never
     * changes the selection.
     */
    private final com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector;
    /**
     * Reused buffers that Timeline.getWindow and getPeriod fill in place, so logging a timeline
     * allocates no per-item objects.
     */
    private final com.google.android.exoplayer2.Timeline.Window window;
    private final com.google.android.exoplayer2.Timeline.Period period;
    /**
     * SystemClock.elapsedRealtime counts from boot, including deep sleep, and does not move when
     * the wall clock is changed, so logged times are true seconds since construction.
     */
    private final long startTimeMs;

    public PlayerEventLogger(com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        window = new com.google.android.exoplayer2.Timeline.Window();
        period = new com.google.android.exoplayer2.Timeline.Period();
        startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d("EventLogger", "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The raw state int is turned into a single letter by getStateString.
        Log.d("EventLogger", "state [" + currentTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d("EventLogger", "positionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
        // Like the forwarder's log line, this uses the default locale, so the decimal separator
        // can differ between devices.
        Log.d("EventLogger", "playbackParameters " + String.format("[speed=%.2f, pitch=%.2f]",
                playbackParameters.speed, playbackParameters.pitch));
    }

    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest) {
        // Logs at most three periods and three windows, each followed by an ellipsis line when
        // there are more. With 5 periods and 1 window, for example, it logs the count line,
        // periods 0 to 2, "...", window 0, and the closing bracket.
        int periodCount = timeline.getPeriodCount();
        int windowCount = timeline.getWindowCount();
        Log.d("EventLogger", "sourceInfo [" + "periodCount=" + periodCount + ", " + "windowCount=" + windowCount);
        for (int i = 0; i < Math.min(periodCount, 3); i++) {
            // Overwrites the shared period with period i before its duration is read.
            timeline.getPeriod(i, period);
            Log.d("EventLogger", "  " + "period [" + formatTime(period.getDurationMs()) + "]");
        }
        if (periodCount > 3) {
            Log.d("EventLogger", "  ...");
        }
        for (int i = 0; i < Math.min(windowCount, 3); i++) {
            timeline.getWindow(i, window);
            // An unset window duration prints as "?" through formatTime, not as a huge negative
            // number.
            Log.d("EventLogger", "  " + "window [" + formatTime(window.getDurationMs()) + ", "
                    + window.isSeekable + ", " + window.isDynamic + "]");
        }
        if (windowCount > 3) {
            Log.d("EventLogger", "  ...");
        }
        Log.d("EventLogger", "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Passing the exception to Log.e appends its stack trace to the log line.
        Log.e("EventLogger", "playerFailed [" + currentTimeString() + "]", e);
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        // The mapping is null until the selector has mapped tracks at least once, and in that case
        // only an empty list is logged.
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Log.d("EventLogger", "Tracks []");
            return;
        }
        Log.d("EventLogger", "Tracks [");
        // Log tracks associated to renderers.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
            com.google.android.exoplayer2.source.TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // The selection array is indexed by renderer, and an entry is null when that renderer
            // has nothing selected; getTrackStatus and the metadata block below both accept null.
            com.google.android.exoplayer2.trackselection.TrackSelection trackSelection = trackSelections.get(rendererIndex);
            // A renderer with no track groups produces no output at all, not even an empty
            // bracket.
            if (rendererTrackGroups.length > 0) {
                Log.d("EventLogger", "  Renderer:" + rendererIndex + " [");
                for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                    com.google.android.exoplayer2.source.TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                    // The false argument leaves out tracks that exceed the renderer's capabilities
                    // when judging whether the group can adapt.
                    String adaptiveSupport = getAdaptiveSupportString(trackGroup.length,
                            mappedTrackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false));
                    Log.d("EventLogger", "    Group:" + groupIndex + ", adaptive_supported=" + adaptiveSupport + " [");
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        // Marks the track [X] only if it belongs to this renderer's selection and
                        // to this exact group.
                        String status = getTrackStatus(trackSelection, trackGroup, trackIndex);
                        String formatSupport = getTrackSupportString(
                                mappedTrackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex));
                        Log.d("EventLogger", "      " + status + " Track:" + trackIndex + ", "
                                + Format.toLogString(trackGroup.getFormat(trackIndex)) + ", supported=" + formatSupport);
                    }
                    Log.d("EventLogger", "    ]");
                }
                // Log metadata for at most one of the tracks selected for the renderer.
                if (trackSelection != null) {
                    for (int selectionIndex = 0; selectionIndex < trackSelection.length(); selectionIndex++) {
                        // Formats are visited in selection order, and the break stops after the
                        // first one that carries metadata. With three selected formats where only
                        // the second and third have metadata, only the second is logged.
                        Metadata metadata = trackSelection.getFormat(selectionIndex).metadata;
                        if (metadata != null) {
                            Log.d("EventLogger", "    Metadata [");
                            logMetadata(metadata, "      ");
                            Log.d("EventLogger", "    ]");
                            break;
                        }
                    }
                }
                Log.d("EventLogger", "  ]");
            }
        }
        // Log tracks not associated with a renderer.
        com.google.android.exoplayer2.source.TrackGroupArray unassociatedTrackGroups = mappedTrackInfo.getUnassociatedTrackGroups();
        if (unassociatedTrackGroups.length > 0) {
            Log.d("EventLogger", "  Renderer:None [");
            for (int groupIndex = 0; groupIndex < unassociatedTrackGroups.length; groupIndex++) {
                Log.d("EventLogger", "    Group:" + groupIndex + " [");
                com.google.android.exoplayer2.source.TrackGroup trackGroup = unassociatedTrackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    // Unassociated tracks have no selection and no support value, so the status is
                    // always [ ] and support 0 maps to NO.
                    String status = getTrackStatus(false);
                    String formatSupport = getTrackSupportString(0);
                    Log.d("EventLogger", "      " + status + " Track:" + trackIndex + ", "
                            + Format.toLogString(trackGroup.getFormat(trackIndex)) + ", supported=" + formatSupport);
                }
                Log.d("EventLogger", "    ]");
            }
            Log.d("EventLogger", "  ]");
        }
        Log.d("EventLogger", "]");
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Log.d("EventLogger", "onMetadata [");
        // Entries get two spaces of indent here, against six inside the track dump, so nesting
        // stays readable.
        logMetadata(metadata, "  ");
        Log.d("EventLogger", "]");
    }

    @Override
    public void onAudioEnabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        Log.d("EventLogger", "audioEnabled [" + currentTimeString() + "]");
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.d("EventLogger", "audioSessionId [" + audioSessionId + "]");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                              long initializationDurationMs) {
        Log.d("EventLogger", "audioDecoderInitialized [" + currentTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.d("EventLogger", "audioFormatChanged [" + currentTimeString() + ", " + Format.toLogString(format) + "]");
    }

    @Override
    public void onAudioDisabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        Log.d("EventLogger", "audioDisabled [" + currentTimeString() + "]");
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Underruns are logged at error level, with no exception and so with no stack trace.
        logInternalError("audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", "
                + elapsedSinceLastFeedMs + "]", null);
    }

    @Override
    public void onVideoEnabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        Log.d("EventLogger", "videoEnabled [" + currentTimeString() + "]");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                              long initializationDurationMs) {
        Log.d("EventLogger", "videoDecoderInitialized [" + currentTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.d("EventLogger", "videoFormatChanged [" + currentTimeString() + ", " + Format.toLogString(format) + "]");
    }

    @Override
    public void onVideoDisabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
        Log.d("EventLogger", "videoDisabled [" + currentTimeString() + "]");
    }

    @Override
    public void onDroppedFrames(int droppedFrames, long elapsedMs, int currentPosition) {
        // Logs the dropped count and currentPosition; elapsedMs is not logged.
        Log.d("EventLogger", "droppedFrames [" + currentTimeString() + ", " + droppedFrames +","+currentPosition+"]");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat format) {
        Log.d("EventLogger", "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        Log.d("EventLogger", "renderedFirstFrame [" + surface + "]");
    }

    @Override
    public void onLoadError(IOException error) {
        logInternalError("loadError", error);
    }

    @Override
    public void onLoadError(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
            long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
            IOException error, boolean wasCanceled) {
        // Delegates to the single-argument overload, so both paths log the same "loadError" line;
        // wasCanceled and the load details are not logged.
        this.onLoadError(error);
    }


    // Internal logging

    private void logInternalError(String message, Exception e) {
        // The time prefix comes from currentTimeString, so internal errors line up with the other
        // timed lines.
        Log.e("EventLogger", "internalError [" + currentTimeString() + ", " + message + "]", e);
    }

    // Metadata

    private void logMetadata(Metadata metadata, String prefix) {
        // The ID3 subclasses are tested before their common type Id3Frame, because checking
        // Id3Frame first would reduce every frame to its id. Entries that match no branch, neither
        // ID3 nor EMSG, log nothing.
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                Log.d("EventLogger", prefix + String.format("%s: value=%s", textInformationFrame.id,
                        textInformationFrame.value));
            } else if (entry instanceof UrlLinkFrame) {
                UrlLinkFrame urlLinkFrame = (UrlLinkFrame) entry;
                Log.d("EventLogger", prefix + String.format("%s: url=%s", urlLinkFrame.id,
                        urlLinkFrame.url));
            } else if (entry instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) entry;
                Log.d("EventLogger", prefix + String.format("%s: owner=%s", privFrame.id,
                        privFrame.owner));
            } else if (entry instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) entry;
                Log.d("EventLogger", prefix + String.format("%s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else if (entry instanceof ApicFrame) {
                ApicFrame apicFrame = (ApicFrame) entry;
                Log.d("EventLogger", prefix + String.format("%s: mimeType=%s, description=%s",
                        apicFrame.id, apicFrame.mimeType, apicFrame.description));
            } else if (entry instanceof CommentFrame) {
                CommentFrame commentFrame = (CommentFrame) entry;
                Log.d("EventLogger", prefix + String.format("%s: language=%s, description=%s",
                        commentFrame.id, commentFrame.language, commentFrame.description));
            } else if (entry instanceof Id3Frame) {
                Id3Frame id3Frame = (Id3Frame) entry;
                Log.d("EventLogger", prefix + String.format("%s", id3Frame.id));
            } else if (entry instanceof EventMessage) {
                EventMessage eventMessage = (EventMessage) entry;
                Log.d("EventLogger", prefix + String.format("EMSG: scheme=%s, id=%d, value=%s",
                        eventMessage.schemeIdUri, eventMessage.id, eventMessage.value));
            }
        }
    }

    // Miscellaneous helpers

    private String currentTimeString() {
        // Example: with a logger built at elapsedRealtime 10000 and now at 12500, the result is
        // "2.50".
        return formatTime(SystemClock.elapsedRealtime() - startTimeMs);
    }

    /**
     * Example: 1500 ms becomes 1.5f and prints as "1.50". The division is in float, so very long
     * times lose precision in the last digits.
     */
    private static String formatTime(long timeMs) {
        // The minimum long value plus one marks an unset time
        return timeMs == -9223372036854775807L ? "?" : TIME_FORMAT.format(timeMs / 1000f);
    }

    private static String getTrackStatus(com.google.android.exoplayer2.trackselection.TrackSelection trackSelection,
            com.google.android.exoplayer2.source.TrackGroup group, int trackIndex) {
        // Groups are compared by identity with ==, so a selection counts only if it was made on
        // this very TrackGroup object. indexOf returns -1 for a track that is not in the
        // selection.
        return getTrackStatus(trackSelection != null && trackSelection.getTrackGroup() == group &&
                trackSelection.indexOf(trackIndex) != -1);
    }

    private static String getTrackStatus(boolean enabled) {
        // The fixed three-character marks keep the track columns aligned.
        return enabled ? "[X]" : "[ ]";
    }

    private static String getStateString(int state) {
        // Values 1 to 4 map to one letter each; any other value, including 0, logs "?".
        switch (state) {
            case 1:
                return "I";
            case 2:
                return "B";
            case 3:
                return "R";
            case 4:
                return "E";
            default:
                return "?";
        }
    }

    private static String getAdaptiveSupportString(int trackCount, int adaptiveSupport) {
        // A group with fewer than two tracks cannot switch, so it logs N/A even when the support
        // value is 16.
        if (trackCount < 2) {
            return "N/A";
        }
        // Values other than 16, 8 and 0 fall to "?", e.g. 4.
        switch (adaptiveSupport) {
            case 16:
                return "YES";
            case 8:
                return "YES_NOT_SEAMLESS";
            case 0:
                return "NO";
            default:
                return "?";
        }
    }

    private static String getTrackSupportString(int trackSupport) {
        // Values other than 4, 3, 1 and 0 fall to "?", e.g. 2.
        switch (trackSupport) {
            case 4:
                return "YES";
            case 3:
                return "NO_EXCEEDS_CAPABILITIES";
            case 1:
                return "NO_UNSUPPORTED_TYPE";
            case 0:
                return "NO";
            default:
                return "?";
        }
    }

    /**
     * The adaptive format-change, load-start, load-complete and load-cancel callbacks write
     * nothing; of the media-source callbacks, only load errors are logged.
     */
    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {

    }

    @Override
    public void onLoadStarted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

    }

    @Override
    public void onLoadCompleted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    @Override
    public void onLoadCanceled(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }


}
