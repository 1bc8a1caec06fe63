/*
 * Connects a video player to a GL processor that draws each frame, turns touch gestures and device
 * rotation into view changes, records the output and reports analytics. The builder checks the
 * mode, surface and size, and the constructor then creates the first player, the rotation sensor,
 * the gesture detector and an initial processor. A start runs initProcessor and processor.start.
 * The processor's onStarted posts initRunnable to the main thread, which points the player at the
 * processor's input texture and prepares playback. A stop hands teardown to processorStopListener,
 * whose stopRunnable drops the processor and calls start again if one was requested meanwhile. A
 * mode switch stops the old player, builds a new one and seeks it to the saved position,
 * coordinated through the volatile flags, currentMode and pendingMode.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.npaw.youbora.lib6.YouboraLog;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.sdk.exception.GLConfigurationException;
import com.syvonex.player.sdk.vr.SyvonexVrActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that applies settings such as modes, gestures and motion tracking to the player and provides state updates to UI
 * You can obtain its instance from the builder by calling build() method
 */
public final class SyvonexProcessor {
    /**
     * This is fixed for every instance. processorListener pushes a zoom derived from the
     * processor's output height only when it equals WITH_CAMERA_CALIBRATION.
     */
    private static final CalibrationMode calibrationMode = CalibrationMode.WITHOUT_CAMERA_CALIBRATION;
    /**
     * This is static, so trackSdkStarted sends its event at most once while the class stays
     * loaded, however many processors are built.
     */
    private static boolean sdkStarted = false;
    private static final String TAG = SyvonexProcessor.class.getSimpleName();

    /**
     * onSingleTapUp calls this with the view from the builder.
     */
    private android.view.View.OnClickListener clickListener;

    /**
     * stop sets this only when a start was still pending, and stopRunnable clears it. While it is
     * true, start skips processor.start and relies on autoStart to restart once teardown ends.
     */
    private volatile boolean stopping;
    /**
     * setPlayWhenReady keeps this as the inverse of playWhenReady. When it is true, initRunnable
     * pauses once after preparing and then clears it.
     */
    private volatile boolean resumeAfterInit;
    /**
     * start sets this, and stop and processorInitListener.onStarted clear it. If it is still true
     * when stopRunnable runs, start is called again.
     */
    private volatile boolean autoStart;
    /**
     * The switched player's onReady sets this and initRunnable clears it. switchMode reads it to
     * decide whether to keep playWhenReady or use the player's loading state.
     */
    private volatile boolean modeReady;
    private volatile boolean startPending;
    /**
     * Set when startRecording hands an output file to the processor, cleared when the recording is
     * released, finishes or fails.
     */
    private volatile boolean recording;

    /**
     * This wraps the current ExoPlayer for the analytics session. It is created in
     * initAnalyticsForPlayer, fired on pause and resume, and disposed in stop.
     */
    private com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter analyticsEvents;
    /**
     * Each new player replaces this session, and stop ends it and sets it to null.
     */
    private com.npaw.youbora.lib6.plugin.Plugin analyticsSession;
    /**
     * Output texture given to every renderer that initProcessor builds. setTexture replaces it.
     */
    private android.graphics.SurfaceTexture surfaceTexture;
    /**
     * The same object is stored in renderer by initProcessor, so both fields always name one
     * renderer. It stays set after stop until stopRunnable clears it.
     */
    private GlRenderer processor;
    /**
     * Built from the builder's environment. It supplies the URL for timestamp requests and the
     * server type for analytics setup.
     */
    private final ServerUrlProvider serverConfig;
    private View view;
    /**
     * Pointer id of the last single-finger gesture. touchListener compares against it to tell a
     * continuing touch from a new finger.
     */
    private int activePointerId;
    /**
     * Sends rotation readings to sensorListener. Gestures and recording pause it, and taps, fling
     * ends and setMotionTracking start or resume it.
     */
    private RotationSensorListener orientationListener;
    /**
     * Bound to the main looper. Callbacks from the processor, the recording and the timestamp
     * request post their work here.
     */
    private Handler mainHandler;
    /**
     * Computes fling positions that flingRunnable reads at each step.
     */
    private OverScroller flingScroller;
    /**
     * Bound to the looper of the thread that built this object. flingRunnable reposts itself here
     * every 20 ms.
     */
    private Handler flingHandler;
    /**
     * This is the GLSurfaceView holder's surface when a GLSurfaceView was given. Otherwise it is
     * the builder's surface, or a new one wrapped around surfaceTexture, and setTexture replaces
     * it.
     */
    private Surface surface;
    /**
     * Surface wrapped around the processor's input texture and handed to the player.
     * setPlayerSurface releases the one it replaces.
     */
    private Surface playerSurface;
    private StreamType currentMode;
    /**
     * One PlayerStream per mode, built from the builder's MediaSource map. Modes without an entry
     * are reported as unavailable.
     */
    private Map<StreamType, PlayerStream> modeSources;
    private int videoWidth;
    private int videoHeight;
    /**
     * The view size passed to each new renderer. setSurfaceSize updates it along with the live
     * processor.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private Context context;
    /**
     * switchMode replaces this with a new player. stop releases the player but keeps the
     * reference, so calls made after a stop reach a released player.
     */
    private VideoPlayer exoPlayerController;
    private boolean gesturesEnabled;
    /**
     * Set while more than one pointer is down, and reset when a new single-finger gesture begins.
     * Scroll and fling behave differently while it is set.
     */
    private boolean multiTouch;
    private boolean motionTracking;
    /**
     * Navigation view of the processor. Every gesture and rotation call first checks that it
     * exists and is ready.
     */
    private NavigationSink renderer;
    /**
     * Created again in each attachGestures call. touchListener feeds it every event before the
     * gesture detector sees it.
     */
    private android.view.ScaleGestureDetector scaleDetector;
    /**
     * Passes each pinch step's factor and focal point to setZoom. Returning true makes the
     * detector start a new factor for each step, so the renderer gets relative changes.
     */
    private android.view.ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener
            = new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (renderer != null && renderer.isReady()) {
                renderer.setZoom(scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }
    };
    /**
     * Set when a reading arrives before the renderer can take it. The next reading that is applied
     * is then marked absolute.
     */
    private boolean sensorPending = false;
    /**
     * initProcessor clears this for each new processor. It is set again 200 ms after
     * processorListener.onStop, so readings are held back until then.
     */
    private boolean sensorReady = false;
    private RotationSensorListener.RotationListener sensorListener = new RotationSensorListener.RotationListener() {
        @Override
        public void onRotationChanged(double[] eulers, boolean isAbsolute) {
            // The first reading applied after a gap is forced to absolute, so the renderer is not
            // given a change measured from readings it never received.
            if (sensorPending) {
                Log.d(TAG, "navigationSensor - resetState");
                isAbsolute = true;
            }
            // Without a ready renderer the reading is dropped, not queued, and only the pending
            // flag records that it happened.
            if (renderer != null && sensorReady && renderer.isReady()) {
                renderer.applyRotation(eulers, isAbsolute);
                sensorPending = false;
            } else {
                sensorPending = true;
            }
        }
    };
    /**
     * Holds the latest timestamp request so that stop can cancel it.
     */
    private TimestampRetriever timestampRetriever;
    /**
     * When the processor reports a stop, this waits 200 ms and then marks the sensor ready. It
     * starts the rotation sensor only in PANORAMIC mode with motion tracking on and the sensor not
     * yet started.
     */
    private GlRenderer.StopListener processorListener = new GlRenderer.StopListener() {
        @Override
        public void onStop() {
            // new Handler() binds to the looper of the thread that calls onStop, so that thread
            // must have one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sensorReady = true;
                    if (currentMode == StreamType.PANORAMIC && motionTracking && orientationListener != null) {
                        if (!orientationListener.isStarted()) {
                            orientationListener.start();
                        } else {
                            Log.e(TAG, "Error occurred while starting sensor; navigationSensor.isStarted()=" + orientationListener.isStarted() + " navigationSensor.isPaused()=" + orientationListener.isPaused());
                        }
                    }
                    if (calibrationMode == CalibrationMode.WITH_CAMERA_CALIBRATION && processor != null) {
                        Log.i(TAG, "onFrameAvailable zoom=" + surfaceHeight / processor.getOutputHeight());
                        SyvonexProcessor.this.onZoomChanged((double) (surfaceHeight / processor.getOutputHeight()));
                    }
                }
            }, 200);
        }
    };
    /**
     * pause records this, and resume restarts playback when the mode has changed since then.
     */
    private StreamType lastMode;
    /**
     * Position in milliseconds, truncated to int. jumpToTimestamp and switchMode store it, and
     * resume and the switched player's onReady seek to it.
     */
    private int lastTimestamp;
    private android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {

        @Override
        public boolean onTouch(android.view.View view, android.view.MotionEvent event) {
            boolean isConsumed = false;
            if (gesturesEnabled) {
                // The scale detector sees every event, and its result is combined with the gesture
                // result in the return value.
                boolean handledScale = scaleDetector.onTouchEvent(event);
                // Despite its name, this holds the pointer index of the event's action, which is
                // then turned into a pointer id.
                final int action = MotionEventCompat.getActionIndex(event);
                final int pointerId = event.getPointerId(action);
                // A single pointer with the same id and no multi-touch in between continues the
                // gesture. Anything else starts a new one: the sensor is paused, the id is
                // recorded and multiTouch is cleared.
                if (event.getPointerCount() == 1) {
                    if (activePointerId == pointerId && !multiTouch) {
                        isConsumed = gestureDetector.onTouchEvent(event);
                    } else {
                        orientationListener.pause();
                        isConsumed = gestureDetector.onTouchEvent(event);
                        activePointerId = pointerId;
                        multiTouch = false;
                    }
                    // An ACTION_UP that the detector did not handle resumes the sensor here, for
                    // example after a slow drag. Taps and flings resume it on their own.
                    if (!isConsumed) {
                        if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                            orientationListener.resume();
                        }
                    }
                } else {
                    // With two or more pointers only the flag is set. The gesture detector is not
                    // fed, so the pinch is handled by the scale detector alone.
                    multiTouch = true;
                }

                return isConsumed || handledScale;
            }
            // With gestures disabled the event is not consumed, so the view handles it as usual.
            return false;
        }
    };

    /**
     * Milliseconds used by the current fling, in 20 ms steps. Counting from 0, the runnable
     * reposts 50 times, then stops at 1000 and resumes the sensor.
     */
    private int flingOffset = 0;
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the fling has ended, and the sensor resumes
            // at once.
            if (flingScroller.computeScrollOffset()) {

                Log.d(TAG, "FlingResult. X:" + flingScroller.getCurrX() + " Y:" + flingScroller.getCurrY());
                if (renderer != null && renderer.isReady()) {
                    // Offset and position both get the current scroller point, as onScroll does
                    // with the finger position.
                    renderer.setOffset(flingScroller.getCurrX(), flingScroller.getCurrY());
                    renderer.setPosition(flingScroller.getCurrX(), flingScroller.getCurrY());
                }
                if (flingOffset < 1000) {
                    flingOffset += 20;
                    flingHandler.postDelayed(flingRunnable, 20);
                } else {
                    orientationListener.resume();
                }
            } else {
                orientationListener.resume();
            }
        }
    };

    private android.view.GestureDetector.OnGestureListener gestureListener = new android.view.GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(android.view.MotionEvent e) {
            // The down point becomes the base position for the scroll or fling that follows. Any
            // running fling is cancelled and its time budget reset.
            if (renderer != null && renderer.isReady()) {
                renderer.setPosition(e.getX(), e.getY());
            }
            flingHandler.removeCallbacks(flingRunnable);
            flingOffset = 0;
            // Returning true consumes ACTION_DOWN, so the view keeps sending this gesture's later
            // events to touchListener.
            return true;
        }

        @Override
        public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
            // A fling that ends a pinch is consumed but ignored.
            if (multiTouch) {
                return true;
            }
            if (e1 != null && e2 != null) {
                if (renderer != null && renderer.isReady() && processor != null) {
                    renderer.setPosition(e1.getX(), e1.getY());

                    // The scroller keeps the final position within plus or minus progress times
                    // output width horizontally, and the same with height vertically. For example,
                    // progress 0.5 and width 1920 allow -960 to 960.
                    double zoom = processor.getProgress();
                    int horizontalRange = processor.getOutputWidth();
                    int verticalRange = processor.getOutputHeight();

                    flingScroller.fling((int) e1.getX(), (int) e1.getY(), (int) velocityX, (int) velocityY
                            , (int) -(zoom * horizontalRange), (int) (zoom * horizontalRange), -(int) (zoom * verticalRange), (int) (zoom * verticalRange)
                    );
                    // The sensor is paused while the fling animates, and a fresh runnable chain
                    // starts from step zero.
                    orientationListener.pause();
                    flingHandler.removeCallbacks(flingRunnable);
                    flingHandler.post(flingRunnable);
                }
                return true;
            }
            // If either event is null, the fling is not consumed.
            return false;
        }

        @Override
        public void onLongPress(android.view.MotionEvent e) {
        }

        @Override
        public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {
            // During a pinch only the position follows the finger, and no offset is applied.
            if (multiTouch) {
                renderer.setPosition(e2.getX(), e2.getY());
                return true;
            }
            if (renderer != null && renderer.isReady()) {
                Log.d(TAG, String.format("onScroll:  X:%.2f Y: %.2f", e2.getX(), e2.getY()));
                // Offset and position both take the latest finger point, not the scroll distances.
                renderer.setOffset(e2.getX(), e2.getY());
                renderer.setPosition(e2.getX(), e2.getY());
            }
            return true;
        }

        @Override
        public void onShowPress(android.view.MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(android.view.MotionEvent e) {
            // A tap goes to the client's click listener with the view and also resumes the sensor
            // paused by the touch.
            if (clickListener != null) {
                clickListener.onClick(SyvonexProcessor.this.view);
            }
            if (orientationListener != null) {
                orientationListener.resume();
            }
            return true;
        }
    };

    private SyvonexProcessor(SyvonexProcessorBuilder syvonexProcessorBuilder) {

        context = syvonexProcessorBuilder.context;
        view = syvonexProcessorBuilder.view;
        gesturesEnabled = syvonexProcessorBuilder.gesturesEnabled;
        motionTracking = syvonexProcessorBuilder.motionTracking;
        surfaceTexture = syvonexProcessorBuilder.surfaceTexture;
        glSurfaceView = syvonexProcessorBuilder.glSurfaceView;
        // A GLSurfaceView's holder surface wins. Otherwise an explicit builder surface is used,
        // and only when none is given is a surface wrapped around the texture.
        if (glSurfaceView == null) {
            if (syvonexProcessorBuilder.surface == null && surfaceTexture != null) {
                surface = new Surface(surfaceTexture);
            } else {
                surface = syvonexProcessorBuilder.surface;
            }
        } else {
            surface = glSurfaceView.getHolder().getSurface();
        }

        currentMode = syvonexProcessorBuilder.mode;
        modeSources = new HashMap<>();
        // Each builder MediaSource is wrapped in its own PlayerStream, so changes made during
        // playback do not affect the builder map.
        for (StreamType key : syvonexProcessorBuilder.modeSources.keySet()) {
            modeSources.put(key, new PlayerStream(syvonexProcessorBuilder.modeSources.get(key)));
        }
        surfaceWidth = syvonexProcessorBuilder.width;
        surfaceHeight = syvonexProcessorBuilder.height;
        serverConfig = new ServerUrlProvider(syvonexProcessorBuilder.environment);

        mainHandler = new Handler(Looper.getMainLooper());

        PlayerStream stream = modeSources.get(currentMode);
        playerListener = syvonexProcessorBuilder.playerListener;
        // Passes every player event to the client listener and adds the processor's own handling:
        // pending seeks, watch-time tracking and analytics setup.
        internalListener = new PlayerListener() {
            @Override
            public void onReady() {
                Log.d(TAG, "onPlayerReady:");
                if (playerListener != null) {
                    playerListener.onReady();
                }

                // For a stream marked muted, this seeks to the position stored by start and
                // unmutes it once the seek succeeds.
                onPlayerReadyInternal();

                PlayerStream stream = modeSources.get(currentMode);
                // For a stream without a title, the analytics helper receives the player's
                // isPlaying value as its live flag.
                if (stream != null && stream.getTitle() == null) {
                    if (exoPlayerController != null && analyticsHelper != null) {
                        analyticsHelper.withLive(exoPlayerController.isPlaying());
                    }
                }
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "onPlayerReleased: ");
                if (playerListener != null) {
                    playerListener.onCompleted();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "onError:");
                if (playerListener != null) {
                    playerListener.onError(e);
                }
                // An error stops the watch-time timer, but the time is not reported here.
                watchTimeTracker.stop();
            }

            @Override
            public void onStateChanged(int playbackState) {
                Log.d(TAG, "onPlayerStateChanged: state:" + playbackState);
                if (playerListener != null) {
                    playerListener.onStateChanged(playbackState);
                }
                // In ExoPlayer, state 1 is idle, 3 is ready and 4 is ended. A pending muted seek
                // is retried when the player goes idle.
                if (playbackState == 1) {
                    onPlayerReadyInternal();
                }
                // Watch time is counted only while the state is ready and the player reports
                // loading. In any other state the timer stops, and at the end both per-mode totals
                // are reported and then reset.
                if (playbackState == 3 && exoPlayerController != null && exoPlayerController.isLoading()) {
                    watchTimeTracker.start(currentMode);
                } else {
                    watchTimeTracker.stop();
                    if (playbackState == 4) {
                        String videoType = getVideoType();
                        trackTimeWatched(analyticsTracker, watchTimeTracker.getSeconds(StreamType.HD), watchTimeTracker.getSeconds(StreamType.PANORAMIC), videoType);
                        watchTimeTracker.reset();
                    }
                }
            }

            @Override
            public void onPlayerChanged(com.google.android.exoplayer2.SimpleExoPlayer exoPlayer) {
                Log.d(TAG, "onPlayerCreated: ");
                if (playerListener != null) {
                    playerListener.onPlayerChanged(exoPlayer);
                }

                // Analytics is skipped only when the DisableAnalytics extra is the Boolean true.
                // Any other value, or none, sets up a new analytics session for this player.
                Object disableAnalyticsObject = extras.get("DisableAnalytics");
                if (disableAnalyticsObject != null && disableAnalyticsObject instanceof Boolean && (boolean) disableAnalyticsObject) {
                    Log.d(TAG, "onPlayerCreated: analytics is disabled.");
                } else {
                    initAnalyticsForPlayer(exoPlayer, modeSources.get(currentMode));
                }
            }
        };
        // The first player uses the initial mode's stream. Players created by switchMode get their
        // own listener that delegates here.
        exoPlayerController = new VideoPlayer(context, stream, internalListener);
        // This single size listener is attached to every player, including those created by
        // switchMode.
        rendererListener = new VideoPlayer.VideoSizeListener() {

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat format) {
                // The size is kept so that a processor built later by initProcessor receives it
                // through setOutputSize. stop resets it to 0.
                videoWidth = width;
                videoHeight = height;
                if (processor != null) {
                    processor.setOutputFormat(width, height, format);
                }
            }
        };
        exoPlayerController.setVideoSizeListener(rendererListener);
        orientationListener = new RotationSensorListener(context, sensorListener);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        analyticsTracker = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
        // analyticsTracker must be assigned before this, since initAnalytics registers super
        // properties on it and trackSdkStarted sends through it.
        initAnalytics();
        trackSdkStarted();
        // The initial processor is created here but only started by start().
        initProcessor(currentMode);

        flingHandler = new Handler();
        flingScroller = new OverScroller(context, new DecelerateInterpolator());

        // The tick listener does nothing. Watch time is read through getSeconds when it is
        // reported.
        watchTimeTracker = new PlaybackTimer(1L);
        watchTimeTracker.setListener(new PlaybackTimer.ProgressListener() {
            @Override
            public void onTick(StreamType type, long seconds) {
            }
        });

        playbackStats = new PlayerEventForwarder();
        // The builder's own map is kept, not copied, so later putExtra calls on that builder are
        // seen here.
        extras = syvonexProcessorBuilder.extras;
    }

    /**
     * The listener is added to the forwarder, and the forwarder is then attached to the current
     * player, if there is one.
     */
    public void addSourceEventListener(com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener) {
        playbackStats.addMediaSourceListener(listener);
        if (exoPlayerController != null) {
            exoPlayerController.setMediaSourceListener(playbackStats);
        }
    }

    public void addMediaSourceListener(com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener listener) {
        playbackStats.addLoadErrorListener(listener);
        if (exoPlayerController != null) {
            exoPlayerController.setErrorListener(playbackStats);
        }
    }

    /**
     * Audio renderer events of the current player reach the listener through playbackStats, like
     * the source listeners above.
     */
    public void addListener(com.google.android.exoplayer2.audio.AudioRendererEventListener listener) {
        playbackStats.addAudioListener(listener);
        if (exoPlayerController != null) {
            exoPlayerController.setAudioEventListener(playbackStats);
        }
    }

    public void addListener(com.google.android.exoplayer2.video.VideoRendererEventListener listener) {
        playbackStats.addVideoListener(listener);
        if (exoPlayerController != null) {
            exoPlayerController.setVideoEventListener(playbackStats);
        }
    }

    /**
     * The current player's event logger, which writes every player event to logcat. Null before
     * the first player exists.
     */
    public com.google.android.exoplayer2.ExoPlayer.EventListener getEventListener() {
        return exoPlayerController == null ? null : exoPlayerController.getEventLogger();
    }

    /**
     * playbackStats, which passes player events on and reports chunk bitrates to the analytics
     * session.
     */
    public com.google.android.exoplayer2.ExoPlayer.EventListener getAnalyticsListener() {
        return playbackStats;
    }

    /**
     * The current player's size listener, which feeds the processor the video size. Null before
     * the first player exists.
     */
    public com.google.android.exoplayer2.SimpleExoPlayer.VideoListener getVideoListener() {
        return exoPlayerController == null ? null : exoPlayerController.getSizeListener();
    }

    /**
     * Modes that were never added are ignored.
     */
    public void setModeAudioEnabled(StreamType type, boolean state) {
        PlayerStream playerStream = modeSources.get(type);
        if (playerStream != null) {
            playerStream.setInfoEnabled(state);
        }
    }

    /**
     * Switches without forcing a rebuild, so asking for the current mode does nothing and returns
     * false.
     */
    public boolean switchModeDefault(StreamType mode) {
        return switchMode(mode, false);
    }

    /**
     * Returns -1 when there is no processor. Otherwise it returns processor.locateMarker's status
     * for the bitmap, downscaled when either side is over 1536.
     */
    public int captureFrame(Bitmap bm, PointF pPoint, PointF pTemplateSize) {
        int locateMarkerStatus = -1;
        if (processor != null) {
            int maxBitmapSizeSupported = 1536;
            int width = bm.getWidth();
            int height = bm.getHeight();

            if ((width <= maxBitmapSizeSupported) && (height <= maxBitmapSizeSupported)) {
                locateMarkerStatus = processor.locateMarker(bm, pPoint, pTemplateSize);
            } else {
                // Downscale so that the longer side fits the supported size
                Bitmap scaledBitmap = null;
                int scaledHeight = 0;
                int scaledWidth = 0;

                // Exactly one branch applies whenever a side is over 1536. For example, 3000x2000
                // becomes 1536x1024 and 1000x2000 becomes 768x1536, using integer division.
                if ((width >= maxBitmapSizeSupported) && (width >= height)) {
                    scaledWidth = maxBitmapSizeSupported;
                    scaledHeight = scaledWidth * height / bm.getWidth();
                } else if ((height >= maxBitmapSizeSupported) && (width < height)) {
                    scaledHeight = maxBitmapSizeSupported;
                    scaledWidth = scaledHeight * bm.getWidth() / bm.getHeight();
                }

                scaledBitmap = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, false);

                locateMarkerStatus = processor.locateMarker(scaledBitmap, pPoint, pTemplateSize);
            }
        }
        return locateMarkerStatus;
    }

    public com.google.android.exoplayer2.audio.AudioRendererEventListener getAudioProcessor() {
        return exoPlayerController == null ? null : exoPlayerController.getAudioListener();
    }

    public int getBufferedPosition() {
        return exoPlayerController.getBufferedPosition();
    }

    public long getPlaybackPosition() {
        return exoPlayerController.getPlaybackPosition();
    }

    public com.google.android.exoplayer2.metadata.MetadataRenderer.Output getMetadata() {
        return exoPlayerController == null ? null : exoPlayerController.getMetadataOutput();
    }

    /**
     * A requested mode counts as the mode before its switch completes.
     */
    public StreamType getMode() {
        if (pendingMode == null) {
            return currentMode;
        } else {
            return pendingMode;
        }
    }

    /**
     * The processor's encoded duration is converted from microseconds to milliseconds. For
     * example, 2,500,000 µs gives 2500. Without a processor it returns 0.
     */
    public int getPosition() {
        if (processor != null) {
            long presentationTimeUs = processor.getEncodedDurationUs();
            long presentationTimeMs = TimeUnit.MICROSECONDS.toMillis(presentationTimeUs);
            return (int) presentationTimeMs;
        }
        return 0;
    }

    public int getSelectedTrack() {
        return exoPlayerController.getSelectedTrack();
    }

    /**
     * Without a player, this returns a new empty list instead of null.
     */
    public List<Format> getFormats() {
        return exoPlayerController == null ? new ArrayList<Format>() : exoPlayerController.getTrackFormats();
    }

    public com.google.android.exoplayer2.video.VideoRendererEventListener getVideoSize() {
        return exoPlayerController == null ? null : exoPlayerController.getVideoListener();
    }

    /**
     * Both the texture and the output surface are replaced, and a live processor gets the new
     * texture. Renderers created later also use it.
     */
    public void setTexture(SurfaceTexture st) {
        Log.d(TAG, "setTexture: texture" + st);
        surfaceTexture = st;
        surface = new Surface(surfaceTexture);
        if (processor != null) {
            processor.setTexture(st);
        }
    }

    /**
     * Passes the overlay id to the processor's onError method, and does nothing without a
     * processor.
     */
    public void removeOverlay(int overlayId) {
        if (processor != null) {
            processor.onError(overlayId);
        }
    }

    public boolean isModeAvailable(StreamType mode) {
        PlayerStream stream = modeSources.get(mode);
        return stream != null && stream.isAvailable();
    }

    public boolean isProcessorRunning() {
        return processor != null && processor.isFrameAvailable();
    }

    /**
     * The position is recorded even when the seek fails or there is no player, so a later resume
     * or switch still seeks there.
     */
    public boolean jumpToTimestamp(long timestampMillis) {
        lastTimestamp = (int) timestampMillis;
        Log.d(TAG, "jumpToTimestamp: " + timestampMillis);
        return exoPlayerController != null && exoPlayerController.seekTo(timestampMillis);
    }

    public void pause() {
        // lastMode lets resume see whether the mode changed while paused. setPlayWhenReady(false)
        // sets resumeAfterInit, so a processor init that finishes later pauses the playback it
        // prepares.
        lastMode = currentMode;
        setPlayWhenReady(false);
        watchTimeTracker.stop();
        exoPlayerController.pause();
        if (processor != null && processor.isReady()) {
            processor.pause();
        }
        if (analyticsEvents != null) {
            analyticsEvents.firePause();
        }
    }

    /**
     * If the mode changed since pause, or pause was never called (lastMode is null), playback is
     * restarted with start and seeks to lastTimestamp. Otherwise the player simply continues.
     */
    public void resume() {
        // This clears resumeAfterInit, so a processor init still in progress will not pause again.
        setPlayWhenReady(true);
        if (processor != null && processor.isReady()) {
            processor.resume();
        }
        if (lastMode != currentMode) {
            Log.d(TAG, "Resume..LastMode != currentMode.Start");
            start();
            exoPlayerController.seekTo((long) lastTimestamp);
        } else {
            exoPlayerController.play();
        }
        if (analyticsEvents != null) {
            analyticsEvents.fireResume();
        }
    }

    public void setSelectedTrack(int track) {
        exoPlayerController.setSelectedTrack(track);
    }

    public void setClickListener(android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSurfaceSize(int width, int height) {
        Log.d(TAG, "setSurfaceSize: width" + width + ". height" + height);
        if (processor != null) {
            processor.setViewSize(width, height);
        }
        surfaceWidth = width;
        surfaceHeight = height;
        // When no switch is pending, getMode() is the current mode and this stops at the same-mode
        // check. It only switches when a different mode is still pending.
        switchModeDefault(getMode());
    }

    /**
     * Starts playback of the mode from getMode(). When the stream has a title, its isMuted flag is
     * set and its URI carries a non-zero utc value, the start position is first fetched from the
     * server. Otherwise the processor starts at once. If a stop is still in progress,
     * processor.start is skipped; autoStart stays true, so stopRunnable calls start again once
     * teardown is done.
     */
    public void start() {
        Log.d(TAG, "start()");
        final PlayerStream stream = modeSources.get(getMode());
        // parseUtcValue throws NumberFormatException on a non-numeric utc value, which is treated
        // here as no timestamp.
        int parsedTimestamp;
        try {
            parsedTimestamp = parseUtcValue(stream.getUri().toString());
        } catch (NumberFormatException e) {
            parsedTimestamp = 0;
        }
        if (stream.getTitle() != null && stream.isMuted() && parsedTimestamp != 0) {
            // Without SDK configuration nothing starts, and only a warning is logged.
            if (SdkConfig.isConfigured()) {
                startTimestampRetrieval(
                        stream,
                        parsedTimestamp,
                        new TimestampRetriever.TimestampCallback() {
                            @Override
                            public void onTimestamp(TimestampRetriever.RequestData requestData, final long retrievedTimestamp) {
                                Log.d(TAG, "onTimestampRetrieved" + requestData + "Timestamp: " + retrievedTimestamp);
                                // The callback may arrive on another thread, so the seek or
                                // processor start is posted to the main handler.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the player accepts the seek, playback simply jumps.
                                        // Otherwise the position is stored on the stream, marked
                                        // muted, so onPlayerReadyInternal seeks there once the
                                        // player is ready.
                                        if (jumpToTimestamp(retrievedTimestamp)) {
                                            Log.d(TAG, "Player is started and jumped to timestamp");
                                        } else {
                                            stream.setMuted(true);
                                            stream.setPosition(retrievedTimestamp);
                                            Log.d(TAG, "onTimestampRetrieved: Main thread.. ");
                                            autoStart = true;
                                            initProcessor(currentMode);
                                            if (stopping) {
                                                Log.d(TAG, "start. stopping not yet finished");
                                            } else {
                                                processor.start();
                                                // startPending tells stop that a start is in
                                                // flight, so a stop issued now marks stopping until
                                                // the finish callback.
                                                startPending = true;
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onTimestampError(TimestampRetriever.RequestData requestData, final Exception exception) {
                                Log.e(TAG, "onTimestampRetrievingFailed: ", exception);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The failure goes through internalListener, so the client
                                        // listener receives it and the watch-time timer stops.
                                        internalListener.onError(exception);
                                    }
                                });
                            }
                        });

            } else {
                Log.w(TAG, "SDK is not initialized. Please to it before proceeding");
            }

        } else {
            // This is the direct path for streams without a server timestamp: the same sequence of
            // autoStart, initProcessor and a guarded processor.start.
            autoStart = true;
            initProcessor(currentMode);
            if (stopping) {
                Log.d(TAG, "start. stopping not yet finished");
            } else {
                processor.start();
                startPending = true;
            }
        }
    }

    public void startRecording(File outputFile, final RecordingListener listener) {
        // The processor may call these callbacks off the main thread. The recording flag is
        // cleared at once, and the client is notified through the main handler.
        GlRenderer.RenderListener renderListener = new GlRenderer.RenderListener() {
            @Override
            public void onFailed(final Exception e) {
                recording = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRecordingError(e);
                        }
                    }
                });
            }

            @Override
            public void onDone() {
                recording = false;
                // On completion, the client gets the processor's encoded duration in milliseconds,
                // read through getPosition.
                final int position = getPosition();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRecordingProgress(position);
                        }
                    }
                });
            }
        };
        // Without a processor nothing happens, and the listener is never called.
        if (processor != null) {
            recording = true;
            // The sensor is paused while recording is set up and resumed 200 ms later, but only if
            // the processor then reports frames.
            if (orientationListener != null && orientationListener.isStarted()) {
                Log.d(TAG, "startRecording: pauseAccelerometer");
                orientationListener.pause();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orientationListener != null && isProcessorRunning()) {
                        Log.d(TAG, "resume accelerometer");
                        orientationListener.resume();
                    }
                }
            }, 200);

            PlayerStream playerStream = modeSources.get(this.currentMode);
            MediaCodecRenderer audioRenderer = null;

            // Track type 1 is ExoPlayer's audio type and state 2 is its started state. If several
            // renderers match, the last one wins, and audioRenderer stays null if none do.
            for (com.google.android.exoplayer2.Renderer temp : exoPlayerController.getRenderers()) {
                if (temp.getTrackType() == 1 && temp.getState() == 2) {
                    if (temp instanceof MediaCodecRenderer) {
                        audioRenderer = (MediaCodecRenderer) temp;
                    }
                }
            }
            // Output is 60 frames per second in PANORAMIC mode and 25 in every other mode.
            int outputFrameRate = currentMode == StreamType.PANORAMIC ? 60 : 25;
            processor.setup(audioRenderer, exoPlayerController, outputFile, renderListener, outputFrameRate);
        }
    }

    public void startVR(Context context) {
        Log.d(TAG, "startVR:");
        if (context != null) {
            // The VR activity gets the buffered position and the current mode's URI. A null
            // context does nothing.
            context.startActivity(SyvonexVrActivity.createLaunchIntent(context, getBufferedPosition(), modeSources.get(this.currentMode).getUri()));
        }
    }

    /**
     * Stops in a fixed order: cancel any timestamp request, read the video type while the player
     * still exists, hand processor teardown to processorStopListener, then release the player.
     * stopping is set only when a start was still pending, and stopRunnable clears it. autoStart
     * is cleared so the teardown does not restart playback, unless start sets it again before
     * stopRunnable runs.
     */
    public void stop() {
        Log.d(TAG, "stop()");
        if (timestampRetriever != null) {
            timestampRetriever.cancel();
        }
        String currentVideoType = getVideoType();

        if (processor != null) {
            if (startPending) {
                startPending = false;
                stopping = true;
            }
            // processorListener is detached and processorStopListener is attached, so this
            // teardown ends in stopRunnable.
            processor.setStopListener(null);
            processor.setFinishListener(processorStopListener);
        } else {
            // With no processor, nothing is left to tear down, so the stopping flag clears at
            // once.
            stopping = false;
        }

        if (exoPlayerController != null) {
            // The player's surface is detached before the player is stopped and released.
            exoPlayerController.setSurface(null);
            exoPlayerController.stop();
            exoPlayerController.release();
        }

        autoStart = false;
        if (orientationListener != null) {
            orientationListener.stop();
        }
        videoWidth = 0;
        videoHeight = 0;

        // The watch time from this session is reported with the type read before the release, then
        // the timer is reset.
        trackTimeWatched(analyticsTracker, watchTimeTracker.getSeconds(StreamType.HD), watchTimeTracker.getSeconds(StreamType.PANORAMIC), currentVideoType);
        watchTimeTracker.reset();
        // The analytics adapter is disposed only together with an existing session.
        if (analyticsSession != null) {
            analyticsSession.fireStop();
            analyticsSession.removeAdapter();
            analyticsSession = null;
            if (analyticsEvents != null) {
                analyticsEvents.dispose();
                analyticsEvents = null;
            }
        }
    }

    /**
     * Asks the processor to stop recording and clears the flag right away. Listener callbacks may
     * still arrive afterwards.
     */
    public void release() {
        recording = false;
        if (processor != null) {
            processor.stopRecording();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Recording needs a processor whose GL setup is done; startRecording does nothing without
     * one.
     *
     * @throws IllegalStateException when there is no ready processor to record from
     */
    public void prepareRecording() {
        if (processor == null || !processor.isReady()) {
            throw new IllegalStateException("Processor is not ready for recording");
        }
    }

    public boolean isMotionTracking() {
        return motionTracking;
    }

    /**
     * Acts only on a change. The analytics event carries the new value before it is applied, and
     * then the sensor is started if it is not yet running, or stopped.
     */
    public void setMotionTracking(boolean motionTracking) {
        if (motionTracking != this.motionTracking) {
            AnalyticsUtils.PropertiesBuilder builder = new AnalyticsUtils.PropertiesBuilder();
            JSONObject propertiesObj = builder.setStreamType(currentMode)
                    .setVideoType(getVideoType())
                    .setMotionEnabled(motionTracking)
                    .build();
            AnalyticsUtils.trackEvent(analyticsTracker, "MotionStateChanged", propertiesObj);
            this.motionTracking = motionTracking;
            if (motionTracking) {
                if (!orientationListener.isStarted()) {
                    orientationListener.start();
                }
            } else {
                orientationListener.stop();
            }

        }
    }

    public boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

    /**
     * Passes the zoom value to the renderer's setHeading, if a ready renderer exists.
     */
    public void onZoomChanged(double zoom) {
        if (renderer != null && renderer.isReady()) {
            renderer.setHeading(zoom);
        }
    }

    private boolean switchMode(final StreamType mode, boolean isRecreateSameMode) {

        // An unavailable mode is rejected before pendingMode is touched.
        if (!isModeAvailable(mode)) {
            Log.w(TAG, "Mode" + mode + " is not available");
            return false;
        }
        // The request is recorded even when the switch is refused below, so a switch already in
        // flight picks it up in its onReady.
        pendingMode = mode;
        if (currentMode == mode && !isRecreateSameMode) {
            Log.d(TAG, "Same modes. Nothing to change.");
            return false;
        }
        // While a switched player is still getting ready, a new request is only recorded in
        // pendingMode.
        if (modeSwitching) {
            Log.w(TAG, "Player is Initializing at the moment.. Exiting. Mode To be switched:" + pendingMode);
            return false;
        } else {
            // Once a switched player has become ready, the current playWhenReady is kept.
            // Otherwise the old player's loading state decides whether the new one plays.
            if (modeReady) {
                setPlayWhenReady(playWhenReady);
            } else {
                setPlayWhenReady(exoPlayerController.isLoading());
            }
            // The position is read before stop releases the old player. The new player seeks to
            // it in its onReady.
            lastTimestamp = exoPlayerController.getBufferedPosition();
            stop();//Stop with last mode

        }
        // currentMode changes only after the old player has stopped.
        currentMode = mode;
        modeSwitching = true;
        // The processor is still set here because stopRunnable clears it later. So initProcessor
        // flushes the existing processor and only updates touch handling.
        initProcessor(currentMode);
        final PlayerStream stream = modeSources.get(mode);
        // The new player delegates its events to internalListener. Its onReady restarts
        // processing, seeks to the saved position and then applies any mode requested meanwhile.
        exoPlayerController = new VideoPlayer(context, stream, new PlayerListener() {

            @Override
            public void onError(Exception e) {
                internalListener.onError(e);
                // An error clears the switching flag so that later switch requests are accepted.
                modeSwitching = false;
            }

            @Override
            public void onPlayerChanged(com.google.android.exoplayer2.SimpleExoPlayer exoPlayer) {
                internalListener.onPlayerChanged(exoPlayer);
            }

            @Override
            public void onReady() {
                setPlayWhenReady(playWhenReady);
                start();
                exoPlayerController.seekTo((long) lastTimestamp);
                modeSwitching = false;
                modeReady = true;
                // A mode requested while this switch was running is applied now, and that request
                // starts another switch.
                if (currentMode != pendingMode) {
                    Log.d(TAG, "onPlayerReady. Current mode != modeToBeSwitched:" + String.valueOf(pendingMode));
                    switchModeDefault(pendingMode);
                }
                internalListener.onReady();
            }

            @Override
            public void onCompleted() {
                internalListener.onCompleted();
            }

            @Override
            public void onStateChanged(int playbackState) {
                internalListener.onStateChanged(playbackState);
            }
        });
        exoPlayerController.setVideoSizeListener(rendererListener);
        // The new player draws into the processor's current input texture before its source is
        // prepared.
        SurfaceTexture videoTexture = processor.getSurfaceTexture();
        setPlayerSurface(videoTexture);
        exoPlayerController.prepareWithSource();
        return true;
    }

    /**
     * Reports "Live" when the player's isPlaying is true, "VOD" when it is false, and "UNDEFINED"
     * with no player.
     */
    private String getVideoType() {
        if (exoPlayerController == null) {
            return "UNDEFINED";
        } else {
            return exoPlayerController.isPlaying() ? "Live" : "VOD";
        }
    }

    /**
     * The new surface is attached before the old one is released, so the player is never left
     * holding a released surface. A null texture detaches the player.
     */
    private void setPlayerSurface(SurfaceTexture texture) {
        Surface previous = playerSurface;
        playerSurface = texture == null ? null : new Surface(texture);
        exoPlayerController.setSurface(playerSurface);
        if (previous != null) {
            previous.release();
        }
    }

    private void removeTouchListener() {
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    private void initAnalytics() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), java.util.Locale.getDefault());
        // SimpleDateFormat uses its own default time zone, so "Z" gives the device's offset, such
        // as "+0530". That becomes "+05:30" with the colon inserted after three characters.
        SimpleDateFormat format = new SimpleDateFormat("Z", java.util.Locale.UK);
        String dateFormatGmtSting = format.format(calendar.getTime());
        String timeZone = dateFormatGmtSting.substring(0, 3) + ":" + dateFormatGmtSting.substring(3, 5);
        JSONObject props = new JSONObject();
        try {
            props.put("Android SDK Version", getSdkMajorVersion()).put("Timezone", timeZone);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        // Super properties are attached to every later event sent by this tracker.
        analyticsTracker.registerSuperProperties(props);
    }

    private void initProcessor(final StreamType mode) {

        // A GLSurfaceView always gets a PanoramaRenderer. Otherwise HD and HIGHLIGHT get a
        // LogoRecordingRenderer and any other mode an OverlayVideoRecorder. Each is used both as
        // the processor and as the navigation sink.
        if (processor == null) {
            sensorReady = false;
            if (glSurfaceView != null) {
                PanoramaRenderer panoramaRenderer = new PanoramaRenderer(surfaceTexture, surfaceWidth, surfaceHeight, processorListener, glSurfaceView);
                renderer = panoramaRenderer;
                processor = panoramaRenderer;
                // The last reported video size is passed on. It is 0 after a stop until the player
                // reports a size again.
                panoramaRenderer.setOutputSize(videoWidth, videoHeight);
            } else if (mode == StreamType.HD || mode == StreamType.HIGHLIGHT) {
                LogoRecordingRenderer logoRenderer = new LogoRecordingRenderer(surfaceTexture, surfaceWidth, surfaceHeight, processorListener);
                renderer = logoRenderer;
                processor = logoRenderer;
                logoRenderer.setOutputSize(videoWidth, videoHeight);
            } else {
                OverlayVideoRecorder overlayRenderer = new OverlayVideoRecorder(surfaceTexture, surfaceWidth, surfaceHeight, processorListener);
                renderer = overlayRenderer;
                processor = overlayRenderer;
                overlayRenderer.setOutputSize(videoWidth, videoHeight);
            }
            // This callback lets onStarted post initRunnable.
            processor.setCallback(processorInitListener);
        } else {
            // An existing processor is flushed and reused, so only the touch handling below
            // changes.
            processor.flush();
        }

        // PANORAMIC attaches gestures, and HD and HIGHLIGHT remove the touch listener. Other modes
        // leave the view's listener as it is.
        switch (mode) {
            case HD:
                removeTouchListener();
                break;
            case PANORAMIC:
                attachGestures();
                break;
            case HIGHLIGHT:
                removeTouchListener();
                break;
            default:
                break;
        }
    }

    /**
     * With gestures enabled, a new scale detector is made and touchListener attached. Otherwise
     * the view's touch listener is cleared.
     */
    private void attachGestures() {
        if (gesturesEnabled) {
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
            view.setOnTouchListener(touchListener);
        } else {
            view.setOnTouchListener(null);
        }
        // The sensor listener is recreated only when motion tracking is on and none exists.
        if (motionTracking && orientationListener == null) {
            orientationListener = new RotationSensorListener(context, sensorListener);
        }
    }

    private void initAnalyticsForPlayer(com.google.android.exoplayer2.SimpleExoPlayer exoPlayer, PlayerStream stream) {
        // Any previous session is stopped and detached before a new one is built for this player
        // and stream.
        if (analyticsSession != null) {
            analyticsSession.fireStop();
            analyticsSession.removeAdapter();
        }
        analyticsHelper = new YouboraSetup(context, serverConfig.serverType, stream);
        analyticsSession = new com.npaw.youbora.lib6.plugin.Plugin(analyticsHelper.getPlugin());
        analyticsSession.setApplicationContext(context.getApplicationContext());
        Object verboseLog = extras.get("VerboseLogAnalytics");
        // Verbose analytics logging is switched on only when the VerboseLogAnalytics extra is the
        // Boolean true.
        if (verboseLog != null && verboseLog instanceof Boolean && (boolean) verboseLog) {
            YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE);
        }

        analyticsEvents = new com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter(exoPlayer);
        // The forwarder gets the new session, so its bitrate reports go to the current one.
        playbackStats.setPlugin(analyticsSession);
        analyticsSession.setAdapter(analyticsEvents);
        analyticsEvents.setBandwidthMeter(VideoPlayer.bandwidthMeter);
    }

    /**
     * Both fields are always written together, so resumeAfterInit is the inverse of playWhenReady.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        this.resumeAfterInit = !playWhenReady;
    }

    /**
     * Muted marks a stream whose stored position still needs a seek. It is unmuted only after a
     * successful seek, so a failed seek is retried on the next ready or idle event.
     */
    private void onPlayerReadyInternal() {
        PlayerStream stream = modeSources.get(getMode());
        if (stream.isMuted()) {
            if (jumpToTimestamp(stream.getPosition())) {
                stream.setMuted(false);
            }
        }
    }

    /**
     * Returns the integer after "utc=" up to the next "&", or 0 when the tag is absent; start
     * treats 0 as no timestamp. A match at index 0 is not counted, since only positions above 0
     * are accepted. Example: "...?utc=1500&a=b" gives 1500. Integer.parseInt throws
     * NumberFormatException for non-digits or for values beyond the int range.
     */
    private int parseUtcValue(String uri) {
        int utcIndex = uri.indexOf("utc=");
        if (utcIndex > 0) {
            String subValue = uri.substring(utcIndex + ("utc=").length());
            int secondaryParamIndex = subValue.indexOf("&");
            int utcValue;
            // An "&" directly after "utc=" is not treated as a separator, so the whole remainder
            // is parsed and throws. start then treats the value as 0.
            if (secondaryParamIndex > 0) {
                utcValue = Integer.parseInt(subValue.substring(0, secondaryParamIndex));
            } else {
                utcValue = Integer.parseInt(subValue);
            }
            Log.d(TAG, "parseEventAndGetUtcValue: " + utcValue);
            return utcValue;
        }
        return 0;
    }

    /**
     * The request is built from the stream's title, live flag and type, the app key, the package
     * name and the timestamp. The retriever is stored so that stop can cancel it.
     */
    private void startTimestampRetrieval(PlayerStream stream, long timestamp, TimestampRetriever.TimestampCallback callback) {
        String appPackage = context.getApplicationInfo().packageName;
        TimestampRetriever.RequestData requestData = new TimestampRetriever.RequestData(stream.getTitle(), stream.isLiveStream(), stream.getStreamType(), SdkConfig.appKey, appPackage, timestamp);
        timestampRetriever = new TimestampRetriever(requestData, serverConfig.getUrl());
        timestampRetriever.requestTimestamp(callback);
    }

    private void trackSdkStarted() {
        if (!sdkStarted) {
            AnalyticsUtils.PropertiesBuilder builder = new AnalyticsUtils.PropertiesBuilder();
            JSONObject props = builder.build();
            AnalyticsUtils.trackEvent(analyticsTracker, "SDKStarted", props);
            sdkStarted = true;
        }
    }

    /**
     * Sends one event per mode with a positive time, and flushes only if at least one was sent.
     * For example, 30 s HD and 0 s panoramic give a single PlayerTimeWatchedHD event and a flush.
     */
    private void trackTimeWatched(MixpanelAPI tracker, long secondsHD, long secondsPano, String currentVideoType) {
        JSONObject properties;
        String eventValue = "";
        Log.d(TAG, "trackTimeWatchedEvent: timeHd" + secondsHD + ". timePano:" + secondsPano + ".VideoType:" + currentVideoType);
        AnalyticsUtils.PropertiesBuilder builder = new AnalyticsUtils.PropertiesBuilder()
                .setVideoType(currentVideoType);
        if (secondsHD > 0) {
            eventValue = "PlayerTimeWatchedHD";
            properties = builder.setDurationSeconds(secondsHD).build();
            AnalyticsUtils.trackEvent(tracker, eventValue, properties);
        }
        if (secondsPano > 0) {
            eventValue = "PlayerTimeWatchedPano";
            // The builder is reused, so this event takes the panoramic seconds in place of the HD
            // duration set above.
            properties = builder.setDurationSeconds(secondsPano).build();
            AnalyticsUtils.trackEvent(tracker, eventValue, properties);
        }

        if (eventValue.length() > 0) {
            tracker.flush();
        }
    }

    public static String getSdkVersion() {
        return "1.8.0";
    }

    /**
     * initAnalytics registers this as the SDK version super property.
     */
    public static int getSdkMajorVersion() {
        return 3;
    }

    /**
     * onStarted clears autoStart, so a later stop does not restart playback, and posts
     * initRunnable to the main thread. On a GL error, onGlError stops playback and then reports a
     * GLConfigurationException on the main thread.
     */
    private GlRenderer.RenderCallback processorInitListener = new GlRenderer.RenderCallback() {
        @Override
        public void onStarted() {
            Log.d(TAG, "onInitializationFinished.Thread." + Thread.currentThread().getId());
            autoStart = false;
            mainHandler.post(initRunnable);
        }

        @Override
        public void onGlError(final int error) {
            stop();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    internalListener.onError(new GLConfigurationException(error));
                }
            });
        }
    };

    private final MixpanelAPI analyticsTracker;
    /**
     * Runs on the main thread once the processor is ready. It points the player at the processor's
     * input texture, prepares playback, pauses once if a pause came meanwhile, and clears
     * modeReady.
     */
    final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onInitializationFinished.RUN... Thread." + Thread.currentThread().getId());
            SurfaceTexture videoTexture = processor.getSurfaceTexture();
            setPlayerSurface(videoTexture);
            Log.d(TAG, "onInitializationFinished.RUN... Texture:" + processor.getSurfaceTexture());
            exoPlayerController.preparePlayback();
            if (resumeAfterInit) {
                resumeAfterInit = false;
                pause();
            }
            modeReady = false;
        }
    };

    /**
     * Completes a stop on the main thread. It clears stopping and always drops the processor, so
     * the next initProcessor builds a fresh one. If start was asked for while the stop was in
     * progress (autoStart still true), start runs again now. Otherwise the init callback is
     * detached first, so a late onStarted from the old processor cannot post initRunnable.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopping = false;
            Log.d(TAG, "stop. onDeinit finished. make videoTexture null. Thread." + Thread.currentThread().getId());
            if (autoStart) {
                processor = null;
                Log.d(TAG, "autoStart is true. Start SyvonexProcessor after deinit is finished");
                start();
            } else {
                Log.d(TAG, "run: Reset initialization listener..");
                processor.setCallback(null);
                processor = null;
            }
        }
    };
    private VideoPlayer.VideoSizeListener rendererListener;
    private final PlayerListener internalListener;

    /**
     * True from the moment switchMode creates a new player until that player's onReady or onError.
     */
    private boolean modeSwitching = false;
    /**
     * The most recently requested mode. getMode returns it in place of currentMode, and a switch's
     * onReady applies it if it differs.
     */
    private StreamType pendingMode;

    /**
     * Counts seconds per mode while playback is ready and loading. stop, the ended state and every
     * error report or stop it.
     */
    private PlaybackTimer watchTimeTracker;
    /**
     * Fans player, source, audio and video events out to registered listeners.
     * initAnalyticsForPlayer also hands it the analytics session.
     */
    private final PlayerEventForwarder playbackStats;

    /**
     * Defaults to playing. pause and resume set it, and it is passed on to each switched player.
     */
    private boolean playWhenReady = true;

    /**
     * Fires when the processor finishes tearing down after stop. Any earlier stopRunnable is
     * removed first, so only one teardown completion runs, and it is delayed by 100 ms.
     * initRunnable is removed so that a start which finished just before the stop cannot attach
     * the player to a processor that is going away.
     */
    private GlRenderer.FinishListener processorStopListener = new GlRenderer.FinishListener() {
        @Override
        public void onFinished() {
            Log.d(TAG, "stop. onDeinit finished. autoStart" + autoStart);
            mainHandler.removeCallbacks(stopRunnable);
            mainHandler.postDelayed(stopRunnable, 100);
            mainHandler.removeCallbacks(initRunnable);
        }
    };

    /**
     * Rebuilt for each player in initAnalyticsForPlayer. internalListener.onReady sends the live
     * flag through it.
     */
    private YouboraSetup analyticsHelper;
    private GestureDetectorCompat gestureDetector;
    private GLSurfaceView glSurfaceView;
    private PlayerListener playerListener;//listener that forwards all playback related events
    /**
     * Read by key: DisableAnalytics and VerboseLogAnalytics, each acting only when it is the
     * Boolean true.
     */
    private final Map<String, Object> extras;

    /**
     * startRecording calls one of these on the main thread: progress once with the final position
     * in milliseconds when recording finishes, or error when it fails.
     */
    public static interface RecordingListener {
        public void onRecordingProgress(int position);

        public void onRecordingError(Exception e);
    }

    /**
     * Collects streams, surface and size. Unset view, width, height and texture fall back to the
     * player given through setPlayer.
     */
    public static final class SyvonexProcessorBuilder {
        private Context context;
        private int height;
        private boolean motionTracking = true;
        private boolean gesturesEnabled = true;
        private SyvonexPlayer player;
        private Environment2 environment = Environment2.PRODUCTION;
        private int width;
        private SurfaceTexture surfaceTexture;
        /**
         * One source per mode. Adding a mode again replaces its earlier source.
         */
        private Map<StreamType, MediaSource> modeSources = new HashMap<>();
        private StreamType mode;
        private PlayerListener playerListener;
        private final Map<String, Object> extras = new HashMap<>();
        private Surface surface;
        private GLSurfaceView glSurfaceView;
        private android.view.View view;

        public SyvonexProcessorBuilder(Context context) {
            this.context = context;
        }

        /**
         * Checks run in this order: context, mode, the mode's source, the surface, then the view
         * and size. The first failure throws IllegalArgumentException.
         */
        public SyvonexProcessor build() {
            if (context == null) {
                throw new IllegalArgumentException("Context is not set or is null");
            }

            if (mode == null) {
                throw new IllegalArgumentException("Mode should be set before use");
            }
            // Validation
            validateMode(mode);
            validateSurface();
            validateSize();
            return new SyvonexProcessor(this);
        }

        public SyvonexProcessorBuilder setEnvironment(Environment2 environment) {
            this.environment = environment;
            return this;
        }

        public SyvonexProcessorBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Audio is enabled by default.
         */
        public SyvonexProcessorBuilder addMode(StreamType type, Uri streamUri) {
            return addMode(type, streamUri, true);
        }

        /**
         * The first mode added becomes the starting mode unless setMode chooses another.
         */
        public SyvonexProcessorBuilder addMode(StreamType type, Uri streamUri, boolean isAudioEnabled) {
            modeSources.put(type, new MediaSource(streamUri, type, isAudioEnabled));
            if (mode == null) {
                mode = type;
            }
            return this;
        }

        public SyvonexProcessorBuilder setPlayerListener(PlayerListener playerListener) {
            this.playerListener = playerListener;
            return this;
        }

        public SyvonexProcessorBuilder setMode(StreamType mode) {
            this.mode = mode;
            return this;
        }

        public SyvonexProcessorBuilder setPlayer(SyvonexPlayer player) {
            this.player = player;
            return this;
        }

        public SyvonexProcessorBuilder putExtra(String key, Object value) {
            this.extras.put(key, value);
            return this;
        }

        public SyvonexProcessorBuilder setSurfaceTexture(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            return this;
        }

        public SyvonexProcessorBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public SyvonexProcessorBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * The view, width and height each fall back to the player when unset or not positive. It
         * throws when the fallback is also missing or not positive.
         */
        private void validateSize() {
            if (view == null) {
                view = player;
                if (view == null) {
                    throw new IllegalArgumentException("View is not set or is null");
                }
            }

            if (width <= 0) {
                width = player.getWidth();
                if (width <= 0) {
                    throw new IllegalArgumentException("Width cannot be less or equal to 0");
                }
            }
            if (height <= 0) {
                height = player.getHeight();
                if (height <= 0) {
                    throw new IllegalArgumentException("Height cannot be less or equal to 0");
                }
            }
        }

        /**
         * Without an explicit texture, the player's texture is used when its TextureView is
         * available. It throws when there is no player, or when neither a surface nor a
         * GLSurfaceView can take the texture's place.
         */
        private void validateSurface() {
            if (surfaceTexture == null) {
                if (player != null) {
                    if (player.getTextureView().isAvailable()) {
                        surfaceTexture = player.getSurfaceTexture();
                    } else if (surface == null && glSurfaceView == null) {
                        throw new IllegalArgumentException("Neither surface nor SurfaceTexture is send to processor");
                    }
                } else {
                    throw new IllegalArgumentException("TextureView is not set or is null");
                }
            }
        }

        /**
         * The chosen mode needs a registered source that reports itself playable.
         */
        private void validateMode(StreamType mode) {
            if (mode == null) {
                throw new IllegalArgumentException("Mode cannot be null");
            }
            MediaSource source = modeSources.get(mode);
            if (source == null) {
                throw new IllegalArgumentException("There is no info set for mode:" + mode.name());
            }
            if (!source.isPlayable()) {
                throw new IllegalArgumentException("Mode:" + mode.name() + "mode is not available");
            }
        }
    }
}
