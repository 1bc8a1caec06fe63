/*
 * Runs a four-phase splash as a chain of callbacks. setupAnimations starts a circle slide, and its
 * end swaps the circle for the tie and starts the tie's vector drawable. That drawable's end
 * starts the logo reveal and queues the remaining phases on the AnimatorSet handed to
 * setupAnimations, and the fade-out's end calls notifyFinished. Every phase length is a fraction
 * of the container height, so taller containers animate longer. Each callback checks isReleased
 * before starting the next phase, and onRelease stops the two animations this class runs outside
 * that set.
 */
package com.syvonex.player.ui.splash;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import syvonex.socialgoal.R;

/**
 * A logo splash animation.
 * A combination of:
 * 1. Circle moves from the left towards the end of the logo.
 * 2. A circle to tie transition with an animated vector drawable.
 * 3. Clip drawable animation of the logo while the tie slides left and the background fades in.
 * 4. Tie slides right, then slides left. Logo and tie scale to 0, and the background alpha goes to 0.
 *
 * @see SplashAnimation
 */
public final class LogoSplashAnimation extends SplashAnimation {
    public static final String TAG = LogoSplashAnimation.class.getSimpleName();

    // holds the rectangle's start position
    private final float rectangleLeftX = logo.getX() - rectangle.getWidth();
    // holds the rectangle's end position
    private final float rectangleRightX = logo.getX() + logo.getWidth() + rectangle.getWidth();

    // circle animator
    private ObjectAnimator circleAnimator;
    // animated vector drawable of the tie
    private android.support.graphics.drawable.AnimatedVectorDrawableCompat animatedDrawable;

    public LogoSplashAnimation(final FrameLayout logoContainer, final WindowManager windowManager, final int containerHeight) {
        super(logoContainer, windowManager, containerHeight);
    }

    @Override
    protected void onRelease() {
        // Only these two are stopped here because this class starts them directly rather than
        // through the AnimatorSet passed to setupAnimations.
        if((circleAnimator != null) && circleAnimator.isRunning()) {
            circleAnimator.cancel();
        }

        if((animatedDrawable != null) && animatedDrawable.isRunning()) {
            animatedDrawable.stop();
        }
    }

    @Override
    public boolean isAnimating() {
        // Reports true while either of this class's own animations runs, in addition to whatever
        // the base reports.
        return super.isAnimating() ||
                ((circleAnimator != null) && circleAnimator.isRunning()) ||
                ((animatedDrawable != null) && animatedDrawable.isRunning());
    }

    @Override
    public void setupAnimations(final AnimatorSet set) {
        // Durations scale with container height: a height of 1920 gives 288 ms here, 384 ms for
        // the logo phase, 768 ms for the slide and 384 ms for the fade-out.
        final long circleAnimationDuration = (long) (getContainerHeight() * 0.15f);
        // Moves the circle's X to half a rectangle width short of the logo's right edge.
        circleAnimator = ObjectAnimator.ofFloat(circle, View.X,
                logo.getX() + logo.getWidth() - rectangle.getWidth() / 2);
        circleAnimator.setDuration(circleAnimationDuration);
        circleAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Cancelling in onRelease still delivers onAnimationEnd, so this check is what
                // stops the chain after a release, leaving set unstarted.
                if (isReleased()) {
                    return;
                }
                // show the tie
                rectangle.setVisibility(View.VISIBLE);
                // hide the circle
                circle.setVisibility(View.INVISIBLE);

                startVectorAnimation(set);
            }
        });
        circleAnimator.start();
    }

    /**
     * Builds the tie's back-and-forth: each leg takes half the duration, first to rectangleRightX
     * and then back to rectangleLeftX; a height of 1920 gives 384 ms per leg.
     */
    private Animator createRectangleSlideAnimation() {
        final long duration = (long) (getContainerHeight() * 0.4f);

        final AnimatorSet animationSet = new AnimatorSet();
        final AnimatorSet right = new AnimatorSet();
        final AnimatorSet left = new AnimatorSet();

        final ObjectAnimator animator = ObjectAnimator.ofFloat(rectangle, View.X, rectangleRightX);
        right.setDuration(duration / 2);
        right.playTogether(animator);

        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(rectangle, View.X, rectangleLeftX);
        left.setDuration(duration / 2);
        left.playTogether(animator2);

        animationSet.playSequentially(right, left);

        return animationSet;
    }

    private Animator createFadeOutAnimation() {
        final long duration = (long) (getContainerHeight() * 0.2f);

        final PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0);
        final PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0);

        final ObjectAnimator logoAnimator = ObjectAnimator.ofPropertyValuesHolder(logo, scaleXValuesHolder, scaleYValuesHolder);
        final ObjectAnimator tieAnimator = ObjectAnimator.ofPropertyValuesHolder(rectangle, scaleXValuesHolder, scaleYValuesHolder);
        final ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0);

        final AnimatorSet animatorSet = new AnimatorSet();
        // notifyFinished runs whether or not the splash was released, because an AnimatorSet
        // delivers onAnimationEnd after a cancel as well; only hiding the views is skipped.
        animatorSet.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // hide the logo and the tie unless the animation was released
                if (!isReleased()) {
                    logo.setVisibility(View.INVISIBLE);
                    rectangle.setVisibility(View.INVISIBLE);
                }

                // this is the last step of the whole animation
                notifyFinished();
            }
        });

        animatorSet.setDuration(duration);
        animatorSet.playTogether(logoAnimator, tieAnimator, backgroundAnimator);
        return animatorSet;
    }

    private void startLogoAnimation(final AnimatorSet set) {
        // Without a logo the shared set is never started, so the remaining phases and
        // notifyFinished don't run.
        if (logo == null)
            return;

        final long duration = (long) (getContainerHeight() * 0.2f);

        // ClipDrawable levels run from 0 to 10000, and 10000 shows the whole drawable, so this
        // reveals the logo from its current clip level. The cast requires the logo's drawable to
        // be a ClipDrawable.
        final ObjectAnimator logoAnimator = ObjectAnimator.ofInt((ClipDrawable) logo.getDrawable(), "level", 10000);
        // The reveal is shortened by the ratio of the logo width to the logo width plus half the
        // tie. For a 600 px logo, a 100 px tie and a 384 ms phase, that is 384 × 600 / 650 ≈ 354
        // ms. The half width uses integer division.
        final long logoAnimDuration = (long) (duration * ((float) logo.getWidth() / (logo.getWidth() + rectangle.getWidth() / 2)));

        Log.d(TAG, "startLogoAnimation: " + logoAnimDuration);

        logoAnimator.setDuration(logoAnimDuration);
        // Started on its own, outside set, so it runs alongside the first queued phase.
        logoAnimator.start();

        // First queued phase: the tie returns to rectangleLeftX while the background fades in to
        // 15% alpha.
        final ObjectAnimator tieAnimator = ObjectAnimator.ofFloat(rectangle, View.X, rectangleLeftX);
        final ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0.15f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.playTogether(tieAnimator, backgroundAnimator);

        // Runs the three phases one after another; the fade-out's end listener ends the whole
        // splash.
        set.playSequentially(animatorSet, createRectangleSlideAnimation(), createFadeOutAnimation());

        set.start();
    }

    final void startVectorAnimation(final AnimatorSet set) {
        // A null result from create skips everything below, so the logo phase and notifyFinished
        // never run.
        animatedDrawable = android.support.graphics.drawable.AnimatedVectorDrawableCompat.create(getParent().getContext(), R.drawable.splash_animation);

        if (animatedDrawable != null) {
            // The tie's image becomes the animated drawable before it starts, so the animation
            // plays in the rectangle view.
            rectangle.setImageDrawable(animatedDrawable);

            animatedDrawable.registerAnimationCallback(new android.support.graphics.drawable.Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(final Drawable drawable) {
                    // don't continue with the logo animation if released in the meantime
                    if (!isReleased())
                        startLogoAnimation(set);
                }

                @Override
                public void onAnimationStart(final Drawable drawable) {
                }
            });
            animatedDrawable.start();
        }
    }
}
