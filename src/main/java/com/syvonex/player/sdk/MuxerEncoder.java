/*
 * Records frames drawn into an AVC encoder's input Surface, plus audio samples taken from an
 * ExoPlayer renderer, into an MP4 file through MediaMuxer. The constructor configures and starts
 * the video encoder and opens the muxer. The caller draws into getInputSurface() and calls
 * drainEncoder repeatedly; its first call hooks a sample listener on the renderer, and every call
 * moves encoded video into the muxer. Audio samples are copied, queued and written on a Handler by
 * writeAudioSample, which builds an audio codec only to obtain the output format for the audio
 * track and writes the renderer's bytes unchanged. The muxer starts once the video track is added
 * and either the audio track is added or no audio is expected. Both streams are stamped from
 * System.nanoTime, with offsets that collapse gaps over 200 ms, and release() tears everything
 * down.
 */
package com.syvonex.player.sdk;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.syvonex.player.sdk.exception.EncoderInitializationException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class responsible to mux video and audio output into .mp4 File
 */

public class MuxerEncoder {

    /**
     * Maximum difference of the presentation time of audio and video samples.
     */
    public static final double AUDIO_DELTA_THRESHOLD_US = TimeUnit.MILLISECONDS.toMicros(200); //200 ms (milliseconds)
    private static final String TAG = MuxerEncoder.class.getSimpleName();

    /**
     * Step added to the last video timestamp when a new frame's computed time would go backwards.
     */
    public final long frameIntervalUs;

    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private MediaMuxer muxer;
    private EncoderListener listener;
    private MediaCodecRenderer renderer;
    /**
     * Recycled sample wrappers, at most 10; written audio samples are offered back and dropped
     * when the pool is full.
     */
    private final BlockingQueue<DecoderInputBuffer> bufferPool = new LinkedBlockingQueue<>(10);

    private Surface inputSurface;
    private MediaFormat audioOutputFormat = null;
    /**
     * Sum of the forward steps between written video timestamps.
     */
    private int encodedDurationUs = 0;
    private long videoBytesWritten = 0;
    /**
     * -1 means the audio codec was never started (or was given up); release() uses this to decide
     * whether to stop it.
     */
    private long audioBytesWritten = -1;
    private int videoTrackIndex;
    private int audioTrackIndex;
    private boolean muxerStarted;
    private boolean hasAudio;

    /**
     * Shift subtracted from the wall clock to get audio timestamps; grows when a gap exceeds
     * AUDIO_DELTA_THRESHOLD_US.
     */
    private long audioOffsetUs;
    private long videoOffsetUs = 0;

    /**
     * 0 means no sample written yet; the first sample seeds it with the current time.
     */
    private long lastVideoPtsUs = 0;
    private long lastAudioPtsUs = 0;

    private MediaCodecRenderer.SampleListener rendererListener = null;

    private MediaCodec.BufferInfo videoBufferInfo;
    private MediaCodec.BufferInfo audioBufferInfo;

    /**
     * Unbounded hand-off from the renderer callback to the Handler task, one entry per posted
     * task.
     */
    private BlockingQueue<DecoderInputBuffer> audioQueue = new LinkedBlockingQueue<>();
    private Runnable audioDrainTask;
    private Handler handler;

    /**
     * @param frameRate output video frame rate
     */
    public MuxerEncoder(MediaCodecRenderer renderer, int width, int height, int bitrate, File file, EncoderListener listener, int frameRate) throws IOException {
        // Integer division: frameRate 30 gives 1000 / 30 = 33 ms, so 33000 µs; a frameRate of 0
        // throws ArithmeticException.
        frameIntervalUs = TimeUnit.MILLISECONDS.toMicros(1000 / frameRate);

        this.listener = listener;

        videoBufferInfo = new MediaCodec.BufferInfo();
        videoBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;

        this.renderer = renderer;
        // Audio is expected only when a renderer is given and getChannelCount() is positive.
        hasAudio = renderer != null && renderer.getChannelCount() > 0;
        audioBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat videoFormat = buildVideoFormat(width, height, bitrate, frameRate);

        // An IOException from creating the encoder propagates to the caller.
        videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        // A configuration failure is rethrown as EncoderInitializationException carrying the
        // rejected format.
        try {
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            throw new EncoderInitializationException(videoFormat);
        }
        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = videoCodec.createInputSurface();
        videoCodec.start();

        muxer = new MediaMuxer(file.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // -1 marks a track not yet added to the muxer.
        videoTrackIndex = -1;
        audioTrackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Listener setup runs whenever rendererListener is null, which is on the first call and again
     * after audio configuration fails and clears it. Exceptions while draining video are reported
     * to the listener instead of being thrown.
     */
    public void drainEncoder(long timePositionUs, boolean endOfStream) {
        if (rendererListener == null) {
            rendererListener = new MediaCodecRenderer.SampleListener() {
                @Override
                public void onSampleRead(final DecoderInputBuffer sample, final FormatHolder format) {
                    // A pooled wrapper is reused when one is available; its data buffer is
                    // replaced below anyway.
                    DecoderInputBuffer pooled = bufferPool.poll();
                    if (pooled == null) {
                        pooled = new DecoderInputBuffer(0);     //this introduction is counts as the buffer is used firstly
                    } else {
                        pooled.clear();
                    }
                    // The bytes up to the sample's limit are copied, since the renderer reuses
                    // the sample's buffer after this callback returns.
                    ByteBuffer source = sample.data.duplicate();
                    // Position is reset so the copy covers bytes 0 to limit wherever the renderer
                    // left it; a limit of 512 gives a 512-byte array that flip leaves at position
                    // 0, limit 512.
                    source.position(0);
                    pooled.data = ByteBuffer.allocate(source.limit());
                    pooled.data.put(source);
                    pooled.data.flip();
                    pooled.timeUs = sample.timeUs;
                    try {
                        // Waits up to 500 ms; a sample that is not added is only logged and
                        // dropped.
                        boolean added = audioQueue.offer(pooled, 500L, TimeUnit.MILLISECONDS);
                        if (!added) {
                            Log.e(TAG, "Value has not been added position:" + sample.timeUs);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The task is created once, so it keeps the FormatHolder from the first
                    // callback for every later sample.
                    if (audioDrainTask == null) {
                        audioDrainTask = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final DecoderInputBuffer audioSample = audioQueue
                                            .take();
                                    if (audioSample != null) {
                                        writeAudioSample(audioSample, format);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onError(e);
                                    }
                                }
                            }
                        };
                    }
                    // One post per queued sample; the task takes a single sample and writes it on
                    // the Handler's thread.
                    handler.post(audioDrainTask);

                }
            };
            // new Handler() binds to the Looper of the thread that first calls drainEncoder, so
            // audio writes run on that thread.
            handler = new Handler();

            if (renderer != null) {
                renderer.setSampleListener(rendererListener);
            }
        }

        try {
            // Video draining happens on every call, with or without audio.
            drainVideoEncoder(timePositionUs, endOfStream);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Frames drawn into this surface are consumed by the video encoder.
     */
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Sum of forward timestamp steps written so far, not a position in the source.
     */
    public int getEncodedDurationUs() {
        return encodedDurationUs;
    }

    /**
     * Audio callbacks are detached first so no sample reaches the muxer after it is released. The
     * codecs are then stopped, the surface released and the muxer stopped only if it started and
     * got video bytes; IllegalStateException from the codecs and any exception from the muxer are
     * printed, not thrown.
     */
    public void release() {
        // removeCallbacks drops pending posts of the audio task but not one already running.
        if (handler != null && audioDrainTask != null) {
            handler.removeCallbacks(audioDrainTask);
        }
        if (renderer != null) {
            renderer.setSampleListener((MediaCodecRenderer.SampleListener) null);
        }
        DebugLog.log(TAG, "releasing encoder objects");

        try {
            if (videoCodec != null) {
                videoCodec.flush();
                videoCodec.stop();
                videoCodec.release();
                videoCodec = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioCodec != null) {
            // The audio codec is released once it has been started, which sets the byte counter
            // to at least 0.
            if (audioBytesWritten >= 0) {
                try {
                    audioCodec.flush();
                    audioCodec.stop();
                    audioCodec.release();
                    audioCodec = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        if (inputSurface != null) {
            inputSurface.release();
        }

        try {
            if (muxer != null) {
                // With no video written, the muxer is released without being stopped.
                if (muxerStarted && videoBytesWritten != 0) {
                    muxer.stop();
                }
                muxer.release();
                muxer = null;
                muxerStarted = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Called only once the video track exists, so startMuxerIfReady starts the muxer right away.
     */
    private void onAudioFormatChanged(MediaFormat newFormat) {
        DebugLog.log(TAG, "Audio encoder output format changed: " + newFormat);
        audioTrackIndex = muxer.addTrack(newFormat);
        audioBytesWritten = 0;
        startMuxerIfReady();
    }

    /**
     * When audio is expected but its track is not yet added, the muxer waits for
     * onAudioFormatChanged or startMuxerIfReady.
     */
    private void onVideoFormatChanged(MediaFormat newFormat) {
        DebugLog.log(TAG, "Video encoder output format changed: " + newFormat);
        videoTrackIndex = muxer.addTrack(newFormat);
        if (audioTrackIndex >= 0 || !hasAudio) {
            muxer.start();
            muxerStarted = true;
        }
    }

    /**
     * Key frames every second; max input size is width * height, e.g. 1280 × 720 gives 921600.
     */
    private MediaFormat buildVideoFormat(int width, int height, int bitrate, int framerate) {
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
        videoFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
        videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
        return videoFormat;
    }

    /**
     * Used when the audio track is added or audio is given up; does nothing until the video track
     * exists.
     */
    private void startMuxerIfReady() {
        if (videoTrackIndex >= 0 && !muxerStarted) {
            muxer.start();
            muxerStarted = true;
        }
    }

    /**
     * Runs on the Handler thread. The first call sets up the audio codec and track; later calls
     * stamp the sample and write it once the muxer has started.
     */
    private void writeAudioSample(final DecoderInputBuffer sample, FormatHolder format) {
        // Every audio sample is marked as a key frame.
        audioBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
        audioBufferInfo.size = sample.data.limit();
        audioBufferInfo.presentationTimeUs = sample.timeUs;

        audioBufferInfo.offset = 0;
        // Setup runs while there is neither an audio track nor a saved output format; hasAudio
        // stays false until the codec starts.
        if (audioTrackIndex < 0 && audioOutputFormat == null) {
            hasAudio = false;
            MediaFormat audioFormat = new MediaFormat();
            // Format fields come from the FormatHolder captured by the drain task.
            audioFormat.setString(MediaFormat.KEY_MIME, format.format.sampleMimeType);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, format.format.sampleRate);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, format.format.channelCount);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, format.format.bitrate);
            Log.d(TAG, "writeAudioTrackToMuxer: " + format.format.sampleMimeType);
            // Max input size is set only when the source reports a positive value.
            if (format.format.maxInputSize > 0)
                audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, format.format.maxInputSize);
            try {
                // If the codec can't be created, audio is detached and the muxer may start with
                // video only.
                audioCodec = MediaCodec.createEncoderByType(format.format.sampleMimeType);
            } catch (IOException e) {
                Log.e(TAG, "Codec '" + format.format.sampleMimeType + "' Can't be created"); //Problem with specified codec
                if (renderer != null) {
                    renderer.setSampleListener((MediaCodecRenderer.SampleListener) null);
                }
                startMuxerIfReady();
                return;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Wrong argument for " + format.format.sampleMimeType);
                e.printStackTrace();
                if (renderer != null) {
                    renderer.setSampleListener((MediaCodecRenderer.SampleListener) null);
                }
                startMuxerIfReady();
                return;
            }
            try {
                audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioCodec.start();
                audioBytesWritten = 0;
                hasAudio = true;
            } catch (IllegalStateException | IllegalArgumentException e) {
                Log.e(TAG, "codec '" + format.format.sampleMimeType + "' failed configuration.");
                Log.e(TAG, "audioFormat:" + audioFormat);
                audioCodec.release();
                audioCodec = null;
                if (renderer != null) {
                    renderer.setSampleListener((MediaCodecRenderer.SampleListener) null);
                }
                rendererListener = null;
                return;
            }

            if (!hasAudio) {
                return;
            }

            Log.d(TAG, "audioFormat:" + audioFormat);
            Log.d(TAG, "Codec:" + audioCodec.getName());
            // Waits up to 10 ms for the encoder's output format. Without it, the audio codec is
            // released and recording continues with video only.
            int outputBufferIndex = audioCodec.dequeueOutputBuffer(audioBufferInfo, 10 * 1000);

            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                audioOutputFormat = audioCodec.getOutputFormat();
                // Without a video track yet, the format is kept and drainVideoEncoder adds it
                // after the video track.
                if (videoTrackIndex >= 0) {
                    onAudioFormatChanged(audioOutputFormat);
                }
            } else {
                audioCodec.release();
                audioCodec = null;
                // -1 tells release() not to stop this codec.
                audioBytesWritten = -1;
                hasAudio = false;
                if (renderer != null) {
                    renderer.setSampleListener((MediaCodecRenderer.SampleListener) null);
                }
                startMuxerIfReady();
                return;
            }
        }
        // Before the muxer starts, samples are dropped and not returned to the pool.
        ByteBuffer sampleBuffer = sample.data;
        if (muxerStarted && sampleBuffer != null) {

            // Timestamps come from the wall clock; sample.timeUs is replaced.
            long nowUs = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());

            if (lastAudioPtsUs == 0) {
                lastAudioPtsUs = nowUs;
            }

            // Gap collapse: last 1,000,000, offset 0, now 1,500,000 gives 500,000 > 200,000, so
            // the offset becomes 500,000 and this sample is stamped 1,000,000.
            if ((nowUs - lastAudioPtsUs - audioOffsetUs) > AUDIO_DELTA_THRESHOLD_US) {
                audioOffsetUs = nowUs - lastAudioPtsUs;
            }

            audioBufferInfo.presentationTimeUs = nowUs - audioOffsetUs;
            // Keeps audio timestamps non-decreasing by reusing the last one instead of going back.
            if (lastAudioPtsUs > audioBufferInfo.presentationTimeUs) {
                audioBufferInfo.presentationTimeUs = lastAudioPtsUs;
                DebugLog.logFormatted(TAG, "AUDIO: Last Written Position: %d CurrentPosition: %d", lastAudioPtsUs, audioBufferInfo.presentationTimeUs);
            } else {
                lastAudioPtsUs = audioBufferInfo.presentationTimeUs;
            }
            muxer.writeSampleData(audioTrackIndex, sampleBuffer, audioBufferInfo);
            // The written sample's wrapper goes back to the pool for the next callback.
            if(!bufferPool.offer(sample)){
                Log.d(TAG, "writeAudioTrackToMuxer: Couldn't offer an buffer for reusing.. Don't worry I'll create a new one..");
            }
            DebugLog.log(TAG, "AUDIO: sent " + audioBufferInfo.size + " bytes to muxer, ts=" + audioBufferInfo.presentationTimeUs + ". delta " + audioOffsetUs);

            audioBytesWritten += audioBufferInfo.size;

        }
    }

    /**
     * Polls the encoder in a loop, writing ready frames, until nothing is ready (normal call) or
     * end of stream arrives. With endOfStream set, listener.onFinished runs after the loop; the
     * early returns skip it.
     */
    private void drainVideoEncoder(long spanInUs, boolean endOfStream) {
        // End of input is signalled only after the muxer has started.
        if (endOfStream && muxerStarted) {
            DebugLog.log(TAG, "sending EOS to encoder");
            videoCodec.signalEndOfInputStream();
        }

        // The output buffer array is refreshed below when the encoder reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = videoCodec.getOutputBuffers();
        int encoderStatus;
        int seriesWaiting = 0;

        while (true) {
            // Waits up to 10 ms for each output buffer.
            encoderStatus = videoCodec.dequeueOutputBuffer(videoBufferInfo, 10000);
            Log.d(TAG, "writeVideoTrackToMuxer: status: " + encoderStatus);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    // While awaiting EOS, 101 empty polls are allowed; the 102nd returns, about a
                    // second of waiting, without onFinished.
                    if (seriesWaiting > 100) return;
                    Log.d(TAG, "no output available, spinning to await EOS");
                    seriesWaiting++;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = videoCodec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The thrown exception is caught in drainEncoder and passed to listener.onError.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                onVideoFormatChanged(videoCodec.getOutputFormat());
                // An audio format saved earlier by writeAudioSample becomes a track now that the
                // video track exists.
                if (audioOutputFormat != null && audioTrackIndex < 0 && hasAudio) {
                    onAudioFormatChanged(audioOutputFormat);
                }
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Codec config buffers are dropped by zeroing their size.
                if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    videoBufferInfo.size = 0;
                }

                if (videoBufferInfo.size != 0) {

                    // With audio expected and no muxer yet, the frame is discarded and the method
                    // returns. A started audio track with a stopped muxer is treated as an error.
                    if (!muxerStarted && hasAudio) {
                        if (audioTrackIndex >= 0) {
                            throw new RuntimeException("muxer hasn't started");
                        } else {
                            videoBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            videoCodec.releaseOutputBuffer(encoderStatus, false);
                            return;
                        }
                    }

                    // Limits the buffer to the encoded bytes the muxer should read.
                    encodedData.position(videoBufferInfo.offset);
                    encodedData.limit(videoBufferInfo.offset + videoBufferInfo.size);
                    long nowUs = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
                    if (lastVideoPtsUs == 0) {
                        lastVideoPtsUs = nowUs;
                    }
                    // Same gap rule as audio: a gap over 200 ms is folded into videoOffsetUs so
                    // written time does not jump.
                    if ((nowUs - lastVideoPtsUs - videoOffsetUs) > AUDIO_DELTA_THRESHOLD_US) {
                        videoOffsetUs = nowUs - lastVideoPtsUs;
                        DebugLog.logFormatted(TAG, "Delta changed: %d", videoOffsetUs);
                    }
                    videoBufferInfo.presentationTimeUs = nowUs - videoOffsetUs;
                    // Reached unstarted only when no audio is expected, so the frame is skipped.
                    if (muxerStarted) {
                        if (lastVideoPtsUs > videoBufferInfo.presentationTimeUs) {
                            DebugLog.logFormatted(TAG, "VIDEO: Last Written Position: %d CurrentPosition: %d", lastVideoPtsUs, videoBufferInfo.presentationTimeUs);
                            // At 30 fps, a frame that would land before 2,000,000 is stamped
                            // 2,033,000; lastVideoPtsUs and encodedDurationUs stay unchanged.
                            videoBufferInfo.presentationTimeUs = lastVideoPtsUs + frameIntervalUs;
                        } else {
                            // Compound assignment narrows the long sum into the int field.
                            encodedDurationUs += videoBufferInfo.presentationTimeUs - lastVideoPtsUs;
                            lastVideoPtsUs = videoBufferInfo.presentationTimeUs;
                        }
                        muxer.writeSampleData(videoTrackIndex, encodedData, videoBufferInfo);
                        videoBytesWritten += videoBufferInfo.size;
                        DebugLog.log(TAG, "VIDEO: sent " + videoBufferInfo.size + " bytes to muxer, ts=" + videoBufferInfo.presentationTimeUs + " delta " + videoOffsetUs);
                    } else {
                        DebugLog.log(TAG, "writeVideo -> Muxer hasn't been started yet. Skip writing");
                    }

                    videoCodec.releaseOutputBuffer(encoderStatus, false);
                } else {
                    videoCodec.releaseOutputBuffer(encoderStatus, false);
                }
            }

            // The end-of-stream flag ends the loop whether or not EOS was requested.
            if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (!endOfStream) {
                    Log.w(TAG, "reached end of stream unexpectedly");
                } else {
                    Log.d(TAG, "end of stream reached");
                }
                break;
            }
        }
        // Reached only after the loop breaks, so early returns never report completion.
        if (this.listener != null && endOfStream) {
            this.listener.onFinished();
        }
    }

    /**
     * Callbacks for completion after end of stream and for errors caught during draining or audio
     * writes.
     */
    interface EncoderListener {
        void onFinished();

        void onError(Exception e);
    }

}
