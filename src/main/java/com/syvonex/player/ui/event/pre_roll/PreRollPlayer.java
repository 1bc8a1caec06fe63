/*
 * Plays a short video in front of an event inside a supplied root layout and reports its progress
 * to a PreRollListener as PreRollState values. A SyvonexProcessor is built on demand for one HD
 * stream and is tied to the SyvonexPlayer view's texture lifecycle. Playback begins only when
 * play() has set STARTING and the surface is ready, so either may happen first. Player callbacks
 * drive the buffering spinner, root visibility and finishPlayback, which hides the root with a
 * scale-down animation whose end notifies the listener. Tapping the player toggles overlay
 * controls that hide themselves again, and Mux analytics are attached each time the processor
 * reports a new ExoPlayer.
 */
package com.syvonex.player.ui.event.pre_roll;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mux.stats.sdk.data.VideoData;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.analytics.MixpanelHelper2;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.PlayerListener;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.event.CustomProgressBar;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

public class PreRollPlayer implements SyvonexPlayer.SurfaceTextureCallback {

    private final static String TAG = PreRollPlayer.class.getSimpleName();

    private static final Uri SAMPLE_VIDEO_URI = Uri.parse("http://html5demos.com/assets/dizzy.mp4");
    /**
     * Supplies the label text and the analytics video id, series and variant data.
     */
    private final Event event;
    /**
     * Its isGuestAllowed() decides whether the logo fades in when the controls hide.
     */
    private final AuthConfig screenInfo;

    /**
     * Visible only while the player reports state 2 (buffering); every other state hides it.
     */
    @BindView(R.id.pre_roll_progressBar)
    CustomProgressBar preRollProgressBar;

    /**
     * One shared instance, so that cancelAutoHide can remove exactly what scheduleAutoHide posted.
     */
    Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Clicks reach onConfigurationChange; the icon follows the orientation through
     * updateFullscreenIcon.
     */
    @BindView(R.id.pre_roll_min_max)
    ImageView preRollFullscreen;

    @BindView(R.id.pre_roll_logo_layout)
    LinearLayout preRollLogoLayout;

    @BindView(R.id.pre_roll_playback_control)
    RelativeLayout preRollPlaybackControl;

    @BindView(R.id.pre_roll_layout_labels)
    RelativeLayout preRollLayoutLabels;

    @BindView(R.id.pre_roll_name)
    TextView preRollVideoName;

    /**
     * The view comes from rootLayout in the constructor; the processor is created lazily by
     * createProcessor.
     */
    private SyvonexPlayer player;
    private SyvonexProcessor processor;

    /**
     * Recorded when the texture is destroyed or resized, and passed to jumpToTimestamp when a
     * texture becomes available; -1 is treated as no position.
     */
    private int savedPosition;

    private Activity activity;
    private FrameLayout rootLayout;

    /**
     * Created on the constructing thread, so the auto-hide runnable runs on that thread's looper.
     */
    private Handler handler;

    private boolean autoPlay = true;

    /**
     * Moves from ERROR to STARTING in play(), to STARTED in startPlayback, and to STOPPED or ENDED
     * when playback stops or finishes.
     */
    private PreRollState state = PreRollState.ERROR;
    private ServiceLocator commonFactory;
    private boolean playing = false;
    /**
     * Guards processor.stop() so that it runs once per start, even when stopPlayback is called
     * repeatedly.
     */
    private boolean stopped = true;
    /**
     * Flipped only at the end of the hide and show animations; the player click handler reads it
     * to choose which to run.
     */
    private boolean controlsVisible = true;
    private Unbinder unbinder;

    private PreRollListener listener;
    /**
     * True only between onTextureAvailable and onTextureDestroyed; startPlayback returns early
     * while it is false.
     */
    private boolean surfaceReady = false;
    /**
     * Stays null when the stream URI is blank, and play() then does nothing.
     */
    private Uri videoUri = null;

    /**
     * Title and user are kept so that initMuxAnalytics can use values set before analytics exist.
     */
    private String videoTitle;
    private User user;

    /**
     * These three are null until onPlayerChanged calls initMuxAnalytics.
     */
    private com.mux.stats.sdk.data.PlayerData muxCustomerData;
    private VideoData muxVideoData;
    private com.mux.stats.sdk.muxstats.MuxStatsExoPlayer muxStats;

    /**
     * The listener may be null, and a blank streamUri only disables play(). Views must be bound
     * before setupListeners, which writes the event name into preRollVideoName.
     */
    public PreRollPlayer(final Activity activity, final ServiceLocator commonFactory, final FrameLayout rootLayout, final PreRollListener listener, final String streamUri, final Event event) {

        SystemUtils.checkNotNull(event, "Event can not be null");
        SystemUtils.checkNotNull(activity, "Activity can not be null");
        SystemUtils.checkNotNull(rootLayout, "Root layout can not be null");
        SystemUtils.checkNotNull(commonFactory, "CommonFactory can not be null");

        if (ValidationUtils.isNotBlank(streamUri)) {
            videoUri = Uri.parse(streamUri);
        } else {
            Log.i(TAG, " No Url available; Skipp Pre Roll Video playing ");
        }

        this.commonFactory = commonFactory;
        this.rootLayout = rootLayout;
        this.listener = listener;
        this.player = (SyvonexPlayer) rootLayout.findViewById(R.id.pre_roll_player);
        this.activity = activity;
        this.handler = new Handler();

        this.event = event;
        screenInfo = new LocalAuthConfig();

        // Fills the annotated view fields from rootLayout and wires the fullscreen click.
        unbinder = ButterKnife.bind(this, this.rootLayout);
        setupListeners();
    }

    /**
     * Views are unbound first, then the processor is stopped and released, then the references are
     * dropped.
     */
    public void release() {

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        commonFactory.getToastProvider().dismiss();

        // Must run before processor.release() below, because stopPlayback only calls
        // processor.stop() while the processor is still set.
        stopPlayback();

        if (muxStats != null) {
            muxStats.release();
            muxStats = null;
        }

        if (processor != null) {
            processor.release();
            processor = null;
        }

        player = null;
        rootLayout = null;
    }

    /**
     * Removes any pending auto-hide, so a following scheduleAutoHide leaves at most one post
     * queued.
     */
    public void cancelAutoHide() {
        this.handler.removeCallbacks(this.autoHideRunnable);
    }

    public PreRollState getState() {
        return state;
    }

    /**
     * Changes no configuration itself; it only forwards the button click to the listener.
     */
    @OnClick(R.id.pre_roll_min_max)
    public void onConfigurationChange() {
        if (listener != null) {
            listener.onFullscreenClick();
        }
    }

    /**
     * Builds the processor if needed and gives it the surface, then resumes a started session. For
     * example, play() before the surface exists leaves state at STARTING, and this callback then
     * starts playback.
     */
    @Override
    public void onTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");

        if (processor == null) {
            try {
                createProcessor();
            } catch (Exception e) {
                // ERROR is set before finishPlayback so that its ERROR branch hides the root; in
                // STARTING it would only log.
                state = PreRollState.ERROR;
                finishPlayback();
                return;
            }
        }

        // Provide video surface to the processor
        if (processor != null) {
            processor.setTexture(surface);
            processor.setSurfaceSize(width, height);
        }

        surfaceReady = true;

        if (state == PreRollState.STARTING || state == PreRollState.STARTED) {
            // startPlayback accepts only STARTING, so a session still STARTED from before the
            // surface was lost is reset first.
            state = PreRollState.STARTING;
            startPlayback();
        }

        // Seeks after starting, so playback resumes where it was when the previous texture went
        // away.
        if ((savedPosition != -1) && (processor != null)) {
            processor.jumpToTimestamp(savedPosition);
        }
    }

    @Override
    public boolean onTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed. Start..");
        // State is left unchanged, so onTextureAvailable can resume a STARTED session when the
        // surface returns.
        surfaceReady = false;

        // Remember the playback position before the surface goes away
        if (processor != null) {
            // Must be read before stopPlayback stops the processor.
            savedPosition = processor.getPosition();
        }

        // Stop the processor, but don't notify listener
        stopPlayback();

        Log.d(TAG, "onSurfaceTextureDestroyed. Finished");

        return true;
    }

    @Override
    public void onTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged: Width=" + width + ". Height=" + height);

        // Skipped while the activity is finishing, so the processor is not touched during
        // teardown.
        if (processor != null && activity != null && !activity.isFinishing()) {
            processor.setTexture(surface);
            savedPosition = processor.getPosition();
            processor.setSurfaceSize(width, height);
        }
    }

    /**
     * Frame updates need no handling.
     */
    @Override
    public void onTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideoTitle(final String videoTitle) {
        this.videoTitle = videoTitle;

        // Before analytics exist, the stored title is used later by initMuxAnalytics.
        if (muxStats != null && muxVideoData != null) {
            muxVideoData.setVideoTitle(videoTitle);
            muxStats.setVideoData(muxVideoData);
        }
    }

    public void setUser(final User user) {
        this.user = user;

        // Only the customer data object is updated here; nothing is sent to muxStats again.
        if (muxCustomerData != null && user != null) {
            muxCustomerData.setUserSessionId(user.getId());
        }
    }

    /**
     * STARTING is set first because startPlayback rejects any other state. If the surface isn't
     * ready, state stays STARTING until onTextureAvailable.
     */
    public void play() {
        if (videoUri != null) {
            rootLayout.setVisibility(View.VISIBLE);

            // start playback of the new stream immediately
            state = PreRollState.STARTING;
            startPlayback();
        } else {
            Log.i(TAG, " Can't start playing; Url == null");
        }
    }

    /**
     * Acts only in STARTED. The listener is notified at the end of the hide animation, after state
     * has already become STOPPED, so it receives STOPPED.
     */
    public void stop() {
        if (state == PreRollState.STARTED) {
            stopPlayback();
            setRootVisibility(View.GONE);
            state = PreRollState.STOPPED;
        }
    }

    public void setFullscreenVisibility(int visibility) {
        if (preRollFullscreen != null) {
            preRollFullscreen.setVisibility(visibility);
        } else {
            Log.e(TAG, " Can't update preRollFullscreen button for pre roll");
        }
    }

    public void updateOrientation() {
        if (activity != null) {
            updateFullscreenIcon(activity.getResources().getConfiguration().orientation);
        } else {
            Log.e(TAG, " Can't update screen orientation ");
        }
    }

    /**
     * Any existing processor is released before a replacement is built. Failures are logged and
     * rethrown so that the callers can set ERROR.
     */
    private void createProcessor() {
        if (processor != null) {
            processor.release();
        }

        SyvonexProcessor.SyvonexProcessorBuilder builder = new SyvonexProcessor.SyvonexProcessorBuilder(SyvonexApplication.getInstance2());

        try {
            builder.addMode(StreamType.HD, videoUri);
            processor = builder.setPlayer(player)
                    .setMode(StreamType.HD)
                    .setPlayerListener(playerListener)
                    .build();
            // The processor's click listener does nothing; taps are handled by the player's own
            // listener in setupListeners.
            processor.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " Can't create SyvonexPlayer");
            throw e;
        }
    }

    private void scheduleAutoHide() {
        // Controls hide 4100 ms after this call unless cancelAutoHide runs first.
        handler.postDelayed(autoHideRunnable, 4100);
    }

    /**
     * STARTED ends as ENDED and ERROR keeps ERROR; in both cases the listener receives the state
     * at the end of the hide animation. Any other state is only logged, leaving playback and
     * visibility unchanged.
     */
    private void finishPlayback() {
        if (state == PreRollState.STARTED) {
            stopPlayback();
            setRootVisibility(View.GONE);
            state = PreRollState.ENDED;
        } else if (state == PreRollState.ERROR) {
            stopPlayback();

            setRootVisibility(View.GONE);
        } else {
            Log.e(TAG, TAG + " Invalid State; CurrentState == " + state);
        }
    }

    /**
     * The playback bar slides down by 1.5 times its height and the labels slide up by their
     * height, both over 150 ms. With a 100 px bar the translation is 150 px. One listener serves
     * both animators, so its callbacks may run twice.
     */
    private void hideControls() {
        final List<ViewPropertyAnimator> animations = new ArrayList<>();

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                controlsVisible = false;

                if (preRollLogoLayout != null) {
                    // The logo starts at alpha 0 and alphaBy(1f) fades it to full opacity.
                    if (screenInfo.isGuestAllowed()) {
                        preRollLogoLayout.setVisibility(View.VISIBLE);
                        preRollLogoLayout.setAlpha(0f);
                        preRollLogoLayout.animate()
                                .alphaBy(1f)
                                .setDuration(150)
                                .start();
                    }
                }

                if (preRollPlaybackControl != null) {
                    // INVISIBLE keeps the bar's layout space, and alpha 0 lets showControls fade
                    // it back in from zero.
                    preRollPlaybackControl.setVisibility(View.INVISIBLE);
                    preRollPlaybackControl.setAlpha(0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Restores full opacity only when the logo is already visible.
                if (preRollLogoLayout != null) {
                    if (preRollLogoLayout.getVisibility() == View.VISIBLE && screenInfo.isGuestAllowed()) {
                        preRollLogoLayout.setVisibility(View.VISIBLE);
                        preRollLogoLayout.setAlpha(1f);
                    }
                }
            }
        };

        if (preRollPlaybackControl != null) {
            ViewPropertyAnimator animator = preRollPlaybackControl.animate().translationY(1.5f * preRollPlaybackControl.getHeight()).setDuration(150).setListener(animatorListener);
            animations.add(animator);
            animator.start();
        }

        if (preRollLayoutLabels != null) {
            ViewPropertyAnimator animator = preRollLayoutLabels.animate()
                    .translationY(-preRollLayoutLabels.getHeight())
                    .setDuration(150)
                    .setListener(animatorListener);
            animations.add(animator);
            animator.start();
        }
    }

    /**
     * Registers this object for texture callbacks; taps on the player toggle the controls
     * according to controlsVisible.
     */
    private void setupListeners() {

        player.setSurfaceTextureListener(this);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, " syvonexPlayer onClick");
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });

        if (preRollVideoName != null) {
            preRollVideoName.setText(event.getName());
        }
    }

    private void setMinimizeIcon() {
        if (preRollFullscreen != null) {
            // Landscape shows the minimize icon, portrait the maximize icon (see
            // updateFullscreenIcon).
            VectorDrawableCompat mini = UiUtils.getCachedTintedDrawable(preRollFullscreen.getContext(), R.color.player_buttons_selector, R.drawable.icv_player_minimize);
            preRollFullscreen.setImageDrawable(mini);
        } else {
            Log.e(TAG, "Can't update UI; View fullscreen  == null  ");
        }
    }

    /**
     * Runs each time the processor reports a new ExoPlayer. It rebuilds the customer and video
     * data, replaces the tracker, and connects the listeners of the processor, player and tracker.
     * Only IllegalArgumentException is caught and logged; other exceptions reach the caller of
     * onPlayerChanged.
     */
    private void initMuxAnalytics(final SimpleExoPlayer player) {

        try {
            SystemUtils.checkNotNull(activity, "Can not init Mux - Activity is null");
            SystemUtils.checkNotNull(this.player, "Can not init Mux - SyvonexPlayer is null");
            SystemUtils.checkNotNull(processor, "Can not init Mux - Video Processor is null");

            muxCustomerData = new com.mux.stats.sdk.data.PlayerData();
            muxCustomerData.setApiKey(activity.getString(R.string.mux_api_key));
            muxCustomerData.setPlayerName("Pre-roll");
            // The user may be set later through setUser, which fills in the session id then.
            if (user != null) {
                muxCustomerData.setUserSessionId(user.getId());
            }

            muxVideoData = new VideoData();
            muxVideoData.setVideoId(event.getUniqueId());
            muxVideoData.setVideoTitle(videoTitle);
            muxVideoData.setVideoSeries(event.getName());
            muxVideoData.setVideoDuration(processor.getPlaybackPosition());
            muxVideoData.setVideoStreamType(MixpanelHelper2.INSTANCE.getStreamType(processor.getMode()));
            muxVideoData.setVideoContentType("VOD");
            muxVideoData.setVideoVariantId(event.getConnectedSystemData().getId());
            muxVideoData.setVideoVariantName(event.getConnectedSystemData().getName());

            // The previous tracker is released before a new one is bound to this player.
            if (muxStats != null) {
                muxStats.release();
            }

            muxStats = new com.mux.stats.sdk.muxstats.MuxStatsExoPlayer(
                    player,
                    "sample-player",
                    muxCustomerData,
                    muxVideoData
            );

            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            muxStats.setScreenSize(point.x, point.y);
            muxStats.setPlayerView(this.player.getTextureView());

            // Connect the processor's listeners to the player and the analytics
            player.addListener(processor.getEventListener());
            // The processor's listeners are added to the player; the tracker's renderer listeners
            // are added to the processor below.
            player.addListener(processor.getAnalyticsListener());

            player.setVideoListener(processor.getVideoListener());
            processor.addListener(muxStats.getAudioRendererEventListener());

            processor.addListener(muxStats.getVideoRendererEventListener());

        } catch (IllegalArgumentException e) {
            Log.w(TAG, "onPlayerCreated: ", e);
        }
    }

    private void setMaximizeIcon() {
        if (preRollFullscreen != null) {
            VectorDrawableCompat maxi = UiUtils.getCachedTintedDrawable(preRollFullscreen.getContext(), R.color.player_buttons_selector, R.drawable.icv_player_maximize);
            preRollFullscreen.setImageDrawable(maxi);
        } else {
            Log.e(TAG, "Can't update UI; View preRollFullscreen == null");
        }
    }

    /**
     * Runs only when the logo layout is bound. The logo fades from 1 to 0 while the bar and labels
     * slide back and fade in over 150 ms. Each animation end marks the controls visible, hides the
     * logo and restarts the auto-hide timer.
     */
    private void showControls() {
        Log.d(TAG, "showControls .Fragment :" + PreRollPlayer.this.hashCode());
        if (preRollLogoLayout != null) {
            preRollLogoLayout.animate()
                    .alphaBy(-1f)
                    .setDuration(150)
                    .start();

            Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    controlsVisible = true;

                    if (preRollLogoLayout != null) {
                        preRollLogoLayout.setVisibility(View.GONE);
                    }

                    // Cancelling before rescheduling keeps one pending hide, even though the
                    // shared listener ends once per animator.
                    cancelAutoHide();
                    scheduleAutoHide();
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };

            if (preRollPlaybackControl != null) {
                preRollPlaybackControl.setVisibility(View.VISIBLE);
                preRollPlaybackControl.setAlpha(0f);

                preRollPlaybackControl.animate()
                        .translationY(0)
                        .alpha(1f)
                        .setDuration(150)
                        .setListener(animatorListener)
                        .start();
            }

            if (preRollLayoutLabels != null) {
                preRollLayoutLabels.setVisibility(View.VISIBLE);
                preRollLayoutLabels.setAlpha(0f);

                preRollLayoutLabels.animate()
                        .translationY(0)
                        .alpha(1f)
                        .setDuration(150)
                        .setListener(animatorListener)
                        .start();
            }
        } else {
            Log.w(TAG, "Can't show content. logoLayout == null");
        }
    }

    /**
     * Needs a ready surface and STARTING; either missing means a silent return with no state
     * change. The listener is notified here right away, while stop and finish notify only after
     * their hide animation.
     */
    private void startPlayback() {

        if (!surfaceReady) {
            Log.e(TAG, "Surface is not yet available. Exiting...");
            return;
        }

        if (state != PreRollState.STARTING) {
            Log.e(TAG, "Start don't allowed during init surface");
            return;
        }

        // Create a new processor if there is none or playback was stopped
        if (processor == null || state == PreRollState.STOPPED) {
            try {
                // On failure, state is set to ERROR so that finishPlayback takes its ERROR branch
                // and hides the root.
                createProcessor();
            } catch (Exception e) {
                state = PreRollState.ERROR;
                finishPlayback();
                return;
            }
        }

        if (activity != null) {
            updateFullscreenIcon(activity.getResources().getConfiguration().orientation);
        } else {
            Log.e(TAG, " Can't init orientation; Context == null");
        }

        player.setVisibility(View.VISIBLE);

        Log.d(TAG, "startPlaying. start processor.");
        if (processor != null) {
            processor.start();
        } else {
            Log.e(TAG, "Can't start videoProcessor. videoProcessor == null");
        }
        // Lets the next stopPlayback call actually stop the processor.
        stopped = false;
        playing = true;

        state = PreRollState.STARTED;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Errors end playback in ERROR. A new ExoPlayer rebuilds analytics, and completion releases
     * the tracker without changing PreRollState.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onError(final Exception e) {
            e.printStackTrace();
            state = PreRollState.ERROR;
            finishPlayback();
        }

        @Override
        public void onPlayerChanged(final SimpleExoPlayer player) {
            initMuxAnalytics(player);
        }

        @Override
        public void onReady() {
            Log.d(TAG, "onPlayerReady");
        }

        @Override
        public void onCompleted() {
            if (muxStats != null) {
                muxStats.release();
                muxStats = null;
            }
        }

        @Override
        public void onStateChanged(final int state) {
            Log.d(TAG, " onPlayerStateChanged " + state);
            if (preRollProgressBar != null) {
                if (state == 2) { // buffering
                    preRollProgressBar.setVisibility(View.VISIBLE);
                } else {
                    preRollProgressBar.setVisibility(View.GONE);
                }
            }

            switch (state) {
                case 1: // idle
                case 2: // buffering
                    break;

                case 3: // ready
                    // Showing the root only sets its visibility, with no animation and no listener
                    // call.
                    setRootVisibility(View.VISIBLE);
                    break;

                case 4: // ended
                    finishPlayback(); // will set visibility of root layout to GONE
                    break;

                default:
                    Log.e(TAG, " Unknown ExoPlayer State; State == " + state);
                    break;
            }
        }

    };

    /**
     * Repeated calls stop the processor only once; the flags are reset every time.
     */
    private void stopPlayback() {
        Log.d(TAG, "stop");
        if (!stopped && (processor != null)) {
            processor.stop();
        }

        stopped = true;
        playing = false;
    }

    /**
     * VISIBLE only sets visibility. Any other value also plays the scale-down animation, and for
     * GONE the listener receives the state current when that animation ends.
     */
    private void setRootVisibility(final int visibility) {
        if (rootLayout != null) {
            rootLayout.setVisibility(visibility);

            if (visibility != View.VISIBLE) {
                Animation scale_down = AnimationUtils.loadAnimation(activity, R.anim.pre_roll_scale_down);

                scale_down.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d(TAG, " onAnimationStart currentState=" + state);
                        if (visibility == View.VISIBLE) {
                            if (listener != null) {
                                listener.onStateChanged(state);
                            } else {
                                Log.e(TAG, "WorkFlow error. preRollListener == null");
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (visibility == View.GONE) {

                            if (listener != null) {
                                listener.onStateChanged(state);
                            } else {
                                Log.e(TAG, "WorkFlow error. preRollListener == null");
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.d(TAG, " onAnimationRepeat ");
                    }
                });

                // Alpha is reset so that the animation runs on a fully opaque layout.
                rootLayout.setAlpha(1f);

                rootLayout.startAnimation(scale_down);
            }
        } else {
            Log.e(TAG, " Can't update Root Visibility; updateRootVisibility == null");
        }
    }

    /**
     * Every orientation other than portrait, including undefined, gets the minimize icon.
     */
    private void updateFullscreenIcon(final int orientation) {
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        if (portrait) {
            setMaximizeIcon();
        } else {
            setMinimizeIcon();
        }
    }

    /**
     * onStateChanged receives the STARTED state directly and the STOPPED, ENDED or ERROR state
     * after the root's hide animation.
     */
    public interface PreRollListener {
        void onStateChanged(PreRollState state);

        void onFullscreenClick();
    }

}
