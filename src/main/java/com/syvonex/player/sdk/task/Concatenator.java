package com.syvonex.player.sdk.task;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins MP4 files one after the other into one MP4 file without re-encoding. The output takes its
 * video and audio tracks from the first file; each later file's samples are shifted to start where
 * the previous file ended, and tracks of a kind the first file lacks are left out. start() does the
 * work on the calling thread.
 */
class Concatenator {

    interface ConcatenatorListener {
        /**
         * @param progress percent of the source files written so far
         */
        void onProgress(int progress);

        void onFinished();
    }

    private final List<String> sourceFiles;
    private final File output;
    /**
     * Size of the buffer that holds one sample, in MB.
     */
    private final int bufferSizeMb;
    private ConcatenatorListener listener;
    private volatile boolean cancelled;

    Concatenator(List<String> sourceFiles, File output, int bufferSizeMb) {
        this.sourceFiles = sourceFiles;
        this.output = output;
        this.bufferSizeMb = bufferSizeMb;
    }

    void setListener(ConcatenatorListener listener) {
        this.listener = listener;
    }

    /**
     * Stops start() before its next sample. onFinished is then not called.
     */
    void cancel() {
        cancelled = true;
    }

    void start() throws IOException {
        MediaMuxer muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean muxerStarted = false;
        try {
            int videoTrack = -1;
            int audioTrack = -1;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSizeMb * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            for (int fileIndex = 0; fileIndex < sourceFiles.size() && !cancelled; fileIndex++) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(sourceFiles.get(fileIndex));
                    // Output track of each source track; -1 leaves the track out.
                    int[] targetTracks = new int[extractor.getTrackCount()];
                    long fileDurationUs = 0;
                    for (int i = 0; i < targetTracks.length; i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        targetTracks[i] = -1;
                        if (mime != null && mime.startsWith("video/")) {
                            if (fileIndex == 0 && videoTrack < 0) {
                                videoTrack = muxer.addTrack(format);
                            }
                            targetTracks[i] = videoTrack;
                        } else if (mime != null && mime.startsWith("audio/")) {
                            if (fileIndex == 0 && audioTrack < 0) {
                                audioTrack = muxer.addTrack(format);
                            }
                            targetTracks[i] = audioTrack;
                        }
                        if (targetTracks[i] >= 0) {
                            extractor.selectTrack(i);
                            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                fileDurationUs = Math.max(fileDurationUs, format.getLong(MediaFormat.KEY_DURATION));
                            }
                        }
                    }
                    if (!muxerStarted) {
                        muxer.start();
                        muxerStarted = true;
                    }
                    long lastSampleUs = 0;
                    while (!cancelled) {
                        info.size = extractor.readSampleData(buffer, 0);
                        if (info.size < 0) {
                            break;
                        }
                        int track = targetTracks[extractor.getSampleTrackIndex()];
                        long sampleTimeUs = extractor.getSampleTime();
                        lastSampleUs = Math.max(lastSampleUs, sampleTimeUs);
                        info.offset = 0;
                        info.presentationTimeUs = offsetUs + sampleTimeUs;
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        if (track >= 0) {
                            muxer.writeSampleData(track, buffer, info);
                        }
                        extractor.advance();
                    }
                    // The next file starts after the longer of the stated duration and the last
                    // sample time.
                    offsetUs += Math.max(fileDurationUs, lastSampleUs);
                } finally {
                    extractor.release();
                }
                if (listener != null && !cancelled) {
                    listener.onProgress((fileIndex + 1) * 100 / sourceFiles.size());
                }
            }
        } finally {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
        }
        if (listener != null && !cancelled) {
            listener.onFinished();
        }
    }
}
