/*
 * Inflates the player control layout into itself, binds its child views and maps each one to a
 * ControlType, so callers can enable, show, hide or set text on a control by type. Clicks on
 * selected views and position changes of the mode switch reach an InteractionListener tagged with
 * their ControlType. Animated show and hide fade the top and bottom bars over 150 ms, record each
 * phase in the shared PlayerState and, while playing, post a runnable that hides the bars after a
 * delay; touches cancel and re-arm it. The PlayerState and view model must be set before any
 * visibility or auto-hide call, since those read them without checks. Views are bound on
 * construction and again on attach; detach cancels pending work, empties the type map and nulls
 * the bound fields.
 */
package com.syvonex.player.ui.event.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syvonex.player.view.SeekBarWithTags;
import com.syvonex.player.view.Switch;

import java.util.HashMap;
import java.util.Map;

import syvonex.socialgoal.R;

public class PlayerControls extends FrameLayout {

    public static final String TAG = PlayerControls.class.getSimpleName();

    @BindView(R.id.event_logo)
    public ImageView eventLogo;
    @BindView(R.id.application_logo)
    ImageView applicationLogo;
    @BindView(R.id.logo_layout)
    FrameLayout logoLayout;
    @BindView(R.id.execution_progress)
    LinearLayout saveAndShareProgress;
    @BindView(R.id.menu_cut_clip)
    ImageView menuCutClip;
    @BindView(R.id.switch_modes)
    Switch modeSwitcher;
    @BindView(R.id.menu_icon)
    ImageView menuIcon;
    @BindView(R.id.live)
    TextView live;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.cut_clip_label)
    TextView cutClipLabel;
    @BindView(R.id.move_backward_30)
    ImageView moveBackward30;
    @BindView(R.id.move_backward)
    ImageView moveBackward;
    @BindView(R.id.move_forward_30)
    ImageView moveForward30;
    @BindView(R.id.play_pause)
    ImageView playPause;
    @BindView(R.id.move_forward)
    ImageView moveForward;
    @BindView(R.id.add_tag)
    ViewGroup addTag;
    @BindView(R.id.add_tag_image)
    ImageView addTagImage;
    @BindView(R.id.add_tag_notification)
    ImageView addTagNotification;
    @BindView(R.id.min_max)
    ImageView minMax;
    @BindView(R.id.time_label_progress)
    TextView timeLabelProgress;
    @BindView(R.id.time_label_duration)
    TextView timeLabelDuration;
    @BindView(R.id.controls)
    ConstraintLayout controls;
    @BindView(R.id.progress)
    SeekBarWithTags progress;
    @BindView(R.id.bottom_controls)
    ConstraintLayout bottomControls;
    @BindView(R.id.create_highlight_button)
    Button createHighlight;

    /**
     * Filled only by bindViews on attach and cleared on detach, so lookups by type return null
     * while the view is detached.
     */
    private final Map<ControlType, View> viewsByType = new HashMap<>();
    /**
     * Shared with the caller. This class writes visibilityState and reads the playing, tags,
     * readiness and play-mode flags.
     */
    private PlayerState playerState;
    private InteractionListener interactionListener;
    private PlayerControlsListener playerControlsListener;
    /**
     * The fade currently running, kept so that a new fade or a detach can cancel it.
     */
    private AnimatorSet controlsAnimator;
    private Unbinder unbinder;
    private PlayerControlsViewModel viewModel;
    /**
     * Posted by scheduleAutoHide and removed by cancelAutoHide on this view's message queue.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            // hide controls only while the view is still attached
            if (isAttachedToWindow()) {
                setControlsVisibility(INVISIBLE, true);
            }
        }
    };

    /**
     * Each constructor inflates and binds at once, so the bound fields are usable straight after
     * construction, before attach.
     */
    public PlayerControls(Context context) {
        super(context);
        initControls();
    }

    public PlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public PlayerControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: ");
        // Rebinds the fields that the detach unbinding nulled, then rebuilds the type-to-view map.
        unbinder = ButterKnife.bind(this, this);
        // Walks the whole inflated tree to fill viewsByType and to attach click listeners.
        bindViews(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending hide so it cannot run after detach. This reads playerState, so a
        // PlayerState must already be set.
        cancelAutoHide();
        if (controlsAnimator != null) {
            controlsAnimator.cancel();
        }
        // Emptied before unbinding so the map holds no views while they are unbound; it is
        // refilled on the next attach.
        viewsByType.clear();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * A type with no mapped view, including every type while detached, is ignored without error.
     */
    public void setViewEnabled(ControlType type, boolean enabled) {
        View view = getView(type);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * A type with no mapped view is ignored without error.
     */
    public void applyViewVisibility(ControlType type, int visibility, boolean animate) {
        if (animate) {
                View view = getView(type);
                if (view != null) {
                    Log.d(TAG, "changeVisibility: " + type + " visibility:" + visibility);
                    // The cut-clip label is not in the type map, so it follows the CUT_CLIP view's
                    // visibility here.
                    if (type == ControlType.CUT_CLIP) {
                        cutClipLabel.setVisibility(visibility);
                    }
                    // Runs before the visibility change so that, for PLAY_MODES, the switch's
                    // buttons already match the player's abilities when it appears.
                    updateViewState(type);
                    view.setVisibility(visibility);
                }
        } else {
            View view = getView(type);
            if (view != null) {
                Log.d(TAG, "changeVisibility: " + type + " visibility:" + visibility);
                if (type == ControlType.CUT_CLIP) {
                    cutClipLabel.setVisibility(visibility);
                }
                updateViewState(type);
                view.setVisibility(visibility);
            }
        }
    }

    public void setViewVisibility(ControlType type, int visibility) {
        applyViewVisibility(type, visibility, false);
    }

    /**
     * With animate set, the bars fade and playerState.visibilityState steps through APPEARING or
     * HIDING and then VISIBLE or HIDDEN; without it, visibility is set at once.
     */
    public void setControlsVisibility(final int visibility, boolean animate) {
            if (animate) {
                // Anything other than VISIBLE, such as INVISIBLE or GONE, counts as a fade-out to
                // alpha 0.
                final boolean visibleAtEnd = visibility == VISIBLE;
                final Animator controlsVisibilityAnimator = ObjectAnimator.ofFloat(controls, View.ALPHA, visibleAtEnd? 1f : 0f).setDuration(150);
                final Animator bottomVisibilityAnimator = ObjectAnimator.ofFloat(bottomControls, View.ALPHA, visibleAtEnd? 1f : 0f).setDuration(150);

                // Android's cancel also delivers onAnimationEnd to the old set's listener, so the
                // old target's end-of-fade work runs before this new set replaces it.
                if (controlsAnimator != null && controlsAnimator.isRunning()) {
                    controlsAnimator.cancel();
                }
                controlsAnimator = new AnimatorSet();
                // Two separate play calls with no ordering make both bars fade at the same time.
                controlsAnimator.play(controlsVisibilityAnimator);
                controlsAnimator.play(bottomVisibilityAnimator);
                controlsAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Fires when the fade begins and only for animated changes; the listener
                        // is read each time, so it can be set or replaced later.
                        if (PlayerControls.this.playerControlsListener != null){
                            PlayerControls.this.playerControlsListener.onVisibilityChangeStarted(visibility);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The final state is recorded here, at the end of the fade, after the
                        // intermediate phase set when it started.
                        PlayerControls.this.playerState.visibilityState = visibleAtEnd ? ControlsVisibility.VISIBLE : ControlsVisibility.HIDDEN;

                        // After detach the bound fields are null, so the views are only touched
                        // while attached.
                        if (isAttachedToWindow()) {
                            controls.setVisibility(visibility);
                            bottomControls.setVisibility(visibility);
                        }
                        // Auto-hide is armed only when the bars end up visible during playback; a
                        // fade-out or a paused player clears any pending hide.
                        if (visibleAtEnd && playerState.isPlaying()) {
                            scheduleAutoHide();
                        } else {
                            cancelAutoHide();
                        }
                        // The view model must be set before any visibility change, animated or
                        // not.
                        viewModel.updateApplicationLogo();
                        viewModel.updateEventLogo();
                        if (PlayerControls.this.playerControlsListener != null){
                            PlayerControls.this.playerControlsListener.onVisibilityChanged(visibility);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                controlsAnimator.start();
                // Intermediate phase for the running fade. refreshControlsVisibility treats it as
                // not visible, so a toggle during HIDING or APPEARING starts a fade-in.
                playerState.visibilityState = visibleAtEnd ? ControlsVisibility.APPEARING : ControlsVisibility.HIDING;
                // The logo fades the opposite way, to 0 as the bars appear and to 1 as they hide.
                // It is not part of controlsAnimator, so a newer fade does not cancel it.
                final Animator logoVisibilityAnimator = ObjectAnimator.ofFloat(logoLayout, View.ALPHA, visibility== VISIBLE ? 0f : 1f).setDuration(150);
                logoVisibilityAnimator.start();
            } else {
                // The immediate path leaves playerState.visibilityState and the bars' alpha as
                // they were, so it only changes the View visibility flag.
                if (isAttachedToWindow()) {
                    controls.setVisibility(visibility);
                    bottomControls.setVisibility(visibility);
                }
                viewModel.updateApplicationLogo();
                viewModel.updateEventLogo();
            }

    }

    /**
     * Starts a new delay while playing and drops any pending hide otherwise.
     */
    public void refreshAutoHide() {
        if (playerState.isPlaying()) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

    public void cancelAutoHide() {
        // While tags are enabled this does nothing, so a hide posted earlier is not removed.
        if (!playerState.isTagsEnabled()) {
            removeCallbacks(autoHideRunnable);
        }
    }

    public void scheduleAutoHide() {
        if (!playerState.isTagsEnabled()) {
            // Removing first makes repeated calls restart the delay instead of queueing several
            // hides; postDelayed takes the 4100 in milliseconds.
            removeCallbacks(autoHideRunnable);
            postDelayed(autoHideRunnable, 4100);
        }
    }

    public SeekBarWithTags getSeekBarWithTags(){
        return progress;
    }

    /**
     * Returns null for a type not found in the layout or while the view is detached.
     */
    public View getView(ControlType type) {
        return viewsByType.get(type);
    }

    public int getViewVisibility(ControlType playPause) {
        final View view = getView(playPause);
        // Unlike the other by-type methods, a missing view here throws instead of being ignored.
        if (view == null) {
            throw new IllegalStateException("View with type " + playPause + " doesn\'t exists.");
        }
        return view.getVisibility();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The super result is always returned, so this only observes touches to manage auto-hide
        // and never takes them from the children.
        boolean result = super.onInterceptTouchEvent(event);
        // Multi-touch events don't affect auto-hide
        if (event.getPointerCount() > 1) {
            return result;
        }
        // A finger down holds the bars open; lifting it, or a cancelled gesture, starts a fresh
        // delay if playback is running.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelAutoHide();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (playerState.isPlaying()){
                scheduleAutoHide();
            }
        }
        return result;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setPlayerControlsListener(PlayerControlsListener listener){
        playerControlsListener = listener;
    }

    public void setPlayerControlsViewModel(PlayerControlsViewModel viewModel){
        this.viewModel = viewModel;
    }

    /**
     * Writes through the bound fields, not the type map; any type other than EVENT_NAME, DURATION
     * or PROGRESS throws.
     */
    public void setViewText(ControlType type, String text) {
        switch (type) {
            case EVENT_NAME: {
                name.setText(text);
                break;
            }
            case DURATION: {
                timeLabelDuration.setText(text);
                break;
            }
            case PROGRESS: {
                timeLabelProgress.setText(text);
                break;
            }
            default: {
                throw new IllegalStateException("This ViewType doesn't support text changes");
            }
        }
    }

    /**
     * Acts as a toggle: if the bars are VISIBLE they fade out, otherwise they fade in only once
     * playback is ready. With tags enabled it does nothing.
     */
    public void refreshControlsVisibility() {
        if (!playerState.isTagsEnabled()) {
            if (playerState.visibilityState == ControlsVisibility.VISIBLE) {
                setControlsVisibility(INVISIBLE, true);
            } else if(playerState.isPlaybackReady()) {
                setControlsVisibility(VISIBLE, true);
            }
        }
    }

    /**
     * Only PLAY_MODES has extra state: each switch button is shown when its play, pause or seek
     * ability is enabled and removed from layout (GONE) otherwise.
     */
    private void updateViewState(ControlType type) {
        switch (type) {
            case PLAY_MODES: {
                modeSwitcher.setButtonVisibility(Switch.Position.LEFT, playerState.isPlayEnabled() ? View.VISIBLE : View.GONE);
                modeSwitcher.setButtonVisibility(Switch.Position.CENTER, playerState.isPauseEnabled() ? View.VISIBLE : View.GONE);
                modeSwitcher.setButtonVisibility(Switch.Position.RIGHT, playerState.isSeekEnabled() ? View.VISIBLE : View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Recursive walk that maps known ids to ControlTypes at any depth. Unknown ViewGroups are
     * searched through the default branch; the known containers switch_modes, add_tag and controls
     * are searched by their own case and are also mapped themselves.
     */
    private void bindViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            ControlType clickedType = null;
            boolean addListener = false;
            switch (child.getId()) {
                case R.id.event_logo: {
                    clickedType = ControlType.EVENT_LOGO;
                    break;
                }
                case R.id.application_logo: {
                    clickedType = ControlType.APPLICATION_LOGO;
                    break;
                }
                case R.id.execution_progress: {
                    clickedType = ControlType.EXECUTION_PROGRESS;
                    break;
                }
                case R.id.menu_cut_clip: {
                    clickedType = ControlType.CUT_CLIP;
                    addListener = true;
                    break;
                }
                case R.id.switch_modes: {
                    clickedType = ControlType.PLAY_MODES;
                    // Recurses into the switch so that its left, right and center buttons get
                    // their own entries.
                    bindViews(modeSwitcher);
                    break;
                }
                case R.id.menu_icon: {
                    clickedType = ControlType.MENU;
                    addListener = true;
                    break;
                }
                case R.id.live: {
                    clickedType = ControlType.LIVE_INDICATOR;
                    break;
                }
                case R.id.name: {
                    clickedType = ControlType.EVENT_NAME;
                    break;
                }
                case R.id.move_backward_30: {
                    clickedType = ControlType.BACKWARD_30;
                    addListener = true;
                    break;
                }
                case R.id.move_backward: {
                    clickedType = ControlType.BACKWARD_5;
                    addListener = true;
                    break;
                }
                case R.id.move_forward_30: {
                    clickedType = ControlType.FORWARD_30;
                    addListener = true;
                    break;
                }
                case R.id.play_pause: {
                    clickedType = ControlType.PLAY_PAUSE;
                    addListener = true;
                    break;
                }
                case R.id.move_forward: {
                    clickedType = ControlType.FORWARD_5;
                    addListener = true;
                    break;
                }
                case R.id.add_tag: {
                    clickedType = ControlType.ADD_TAG;
                    bindViews(addTag);
                    addListener = true;
                    break;
                }
                case R.id.add_tag_notification: {
                    clickedType = ControlType.ADD_TAG_NOTIFICATION;
                    break;
                }
                case R.id.min_max: {
                    clickedType = ControlType.MIN_MAX;
                    addListener = true;
                    break;
                }
                case R.id.time_label_progress: {
                    clickedType = ControlType.PROGRESS;
                    break;
                }
                case R.id.time_label_duration: {
                    clickedType = ControlType.DURATION;
                    break;
                }
                case R.id.controls: {
                    clickedType = ControlType.CONTROLS;
                    bindViews(controls);
                    break;
                }
                case R.id.leftButton: {
                    clickedType = ControlType.HD;
                    break;
                }
                case R.id.rightButton: {
                    clickedType = ControlType.PANO;
                    break;
                }
                case R.id.centerButton: {
                    clickedType = ControlType.HIGHLIGHT;
                    break;
                }
                case R.id.create_highlight_button: {
                    clickedType = ControlType.CREATE_HIGHLIGHT_BUTTON;
                    addListener = true;
                    break;
                }
                default: {
                    if (child instanceof ViewGroup) {
                        bindViews((ViewGroup) child);
                    }
                    break;
                }
            }

            // Every recognised view is mapped, but only views marked with addListener send clicks;
            // the others can only be found and changed by type.
            if (clickedType != null) {
                if (addListener) {
                    // clickedType is assigned inside the switch, so the anonymous listener needs
                    // this final copy.
                    final ControlType forClosure = clickedType;
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time, so one set after binding still
                            // receives clicks.
                            if (interactionListener != null) {
                                interactionListener.onControlClicked(v, forClosure);
                            }
                        }
                    });
                }
                // If an id occurs twice in the tree, the later view replaces the earlier one under
                // the same type.
                viewsByType.put(clickedType, child);
            }
        }
    }

    private void initControls() {
        // Passing this as the root attaches the inflated layout directly as children of this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_controls, this);
        unbinder = ButterKnife.bind(this, this);
        // Set once on the switch instance, so it stays in place across later rebinds that find the
        // same view. Each position sends its own ControlType tagged with the switch as the source
        // view.
        modeSwitcher.setSwitchToggleListener(new Switch.ToggleListener() {
            @Override
            public void onToggle(Switch.Position position) {
                switch (position) {
                    case LEFT: {
                        if (interactionListener != null) {
                            interactionListener.onControlClicked(modeSwitcher, ControlType.HIGHLIGHT);
                        }
                        break;
                    }
                    case CENTER: {
                        if (interactionListener != null) {
                            interactionListener.onControlClicked(modeSwitcher, ControlType.HD);
                        }
                        break;
                    }
                    case RIGHT: {
                        if (interactionListener != null) {
                            interactionListener.onControlClicked(modeSwitcher, ControlType.PANO);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Package-private: the PlayerState is supplied from within this package and must be set before
     * any visibility, touch or auto-hide method runs.
     */
    void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Keys of the type map and the tag sent with each click; only EVENT_NAME, DURATION and
     * PROGRESS accept text.
     */
    public enum ControlType {
        CUT_CLIP,
        PLAY_PAUSE,
        FORWARD_5,
        FORWARD_30,
        BACKWARD_5,
        BACKWARD_30,
        MENU,
        ADD_TAG,
        MIN_MAX,
        PLAY_MODES,
        HD,
        PANO,
        HIGHLIGHT,
        LIVE_INDICATOR,
        EVENT_NAME,
        PROGRESS,
        DURATION,
        EVENT_LOGO,
        APPLICATION_LOGO,
        ADD_TAG_NOTIFICATION,
        EXECUTION_PROGRESS,
        CREATE_HIGHLIGHT_BUTTON,
        CONTROLS
    }

    public interface InteractionListener {
        void onControlClicked(View v, ControlType type);
    }

    /**
     * The started callback fires when a fade begins and the changed callback when it ends; an
     * immediate visibility change fires neither.
     */
    public interface PlayerControlsListener {
        void onVisibilityChanged(int visibility);
        void onVisibilityChangeStarted(int visibility);
    }
}
