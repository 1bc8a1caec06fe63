/*
 * Plays the long splash sequence. A circle slides across and is swapped for a rectangle running an
 * animated vector drawable. The logo is then revealed while the rectangle moves left, bounces
 * right and back with the two backgrounds cross-fading, and finally logo and rectangle scale to
 * nothing. Each stage starts from the end callback of the one before: setupAnimations,
 * CircleEndListener, loadSplashDrawable, the drawable's end callback, startLogoAnimation, then the
 * shared AnimatorSet ending in HideLogoListener. The callbacks that start the next stage check
 * isReleased first, and the circle animator and drawable are kept so isAnimating and onRelease can
 * reach them.
 */
package com.syvonex.player.ui.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.support.graphics.drawable.Animatable2Compat
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import syvonex.socialgoal.R

internal class LongSplashAnimation(parent: FrameLayout, manager: WindowManager, duration: Int) :
    SplashAnimation(parent, manager, duration) {

    /**
     * Kept so isAnimating can report the circle move and onRelease can cancel it; null until
     * setupAnimations runs.
     */
    private var circleAnimator: ObjectAnimator? = null
    /**
     * Set by loadSplashDrawable; stays null when the drawable could not be created.
     */
    private var animatedDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Both bounce ends are computed once at construction, so logo and rectangle must already be
     * non-null and positioned then; logo x 100, logo width 300 and rectangle width 100 give leftX
     * 0 and rightX 500.
     */
    private val leftX = logo!!.x - rectangle!!.width
    private val rightX = logo!!.x + logo!!.width + rectangle!!.width

    /**
     * Each field is read into a local first, so a null animator or drawable simply counts as not
     * running.
     */
    override fun isAnimating(): Boolean {
        if (super.isAnimating()) {
            return true
        }
        val circle = this.circleAnimator
        if (circle != null && circle.isRunning) {
            return true
        }
        val drawable = this.animatedDrawable
        return drawable != null && drawable.isRunning
    }

    /**
     * Cancelling an Animator still delivers onAnimationEnd, which is why CircleEndListener checks
     * isReleased before continuing the chain.
     */
    override fun onRelease() {
        val circle = this.circleAnimator
        if (circle != null && circle.isRunning) {
            circle.cancel()
        }
        val drawable = this.animatedDrawable
        if (drawable != null && drawable.isRunning) {
            drawable.stop()
        }
    }

    override fun setupAnimations(set: AnimatorSet) {
        // Durations scale with containerHeight: with 1000 the circle moves for 150 ms.
        val circleMoveDuration = (15f / 100f * containerHeight).toLong()
        // The circle stops half a rectangle width left of the logo's right edge, halved with
        // integer division; logo x 100, width 300 and rectangle width 100 give 350.
        val targetX = logo!!.x + logo!!.width - rectangle!!.width / 2
        val circleAnimator =
            ObjectAnimator.ofFloat(circle, View.X, targetX).apply {
                duration = circleMoveDuration
                // The listener, not this method, continues the chain and carries the shared set
                // along.
                addListener(CircleEndListener(this@LongSplashAnimation, circleMoveDuration, set))
            }
        circleAnimator.start()
        this.circleAnimator = circleAnimator
    }

    /**
     * One bounce goes from leftX, where logoMove left the rectangle, to rightX and back, each leg
     * taking half of 40% of containerHeight, 200 ms each for 1000. On the way out firstBackground
     * fades to 0 and secondBackground to 0.05, and on the way back they swap.
     */
    private fun createBounceAnimation(): Animator {
        val duration = (40f / 100f * containerHeight).toLong()
        val fullBounceAnimation = AnimatorSet()

        // Animate to the far right
        val forwardPart = AnimatorSet()

        val leftAnimation =
            ObjectAnimator.ofFloat(rectangle, View.X, rightX).apply {
                // When the outward move ends, firstBackground gets splash_background3, so the
                // return fade-in shows the new image.
                addListener(ResetBackgroundListener(this@LongSplashAnimation))
            }
        val top = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0f)
        val bottom = ObjectAnimator.ofFloat(secondBackground, View.ALPHA, 0.05f)
        forwardPart.apply {
            // A duration set on an AnimatorSet is applied to every child, so the move and both
            // fades finish together.
            this.duration = duration / 2
            playTogether(leftAnimation, top, bottom)
        }

        // Animate to initial position
        val returnPart = AnimatorSet()
        val rightAnimation = ObjectAnimator.ofFloat(rectangle, View.X, leftX)
        val top2 = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0.05f)
        val bottom2 = ObjectAnimator.ofFloat(secondBackground, View.ALPHA, 0f)
        returnPart.apply {
            this.duration = duration / 2
            playTogether(rightAnimation, top2, bottom2)
        }

        fullBounceAnimation.playSequentially(forwardPart, returnPart)

        return fullBounceAnimation
    }

    /**
     * Shrinks logo and rectangle to scale 0 and fades firstBackground out over 20% of
     * containerHeight; the listener on the whole set hides the views and signals completion.
     */
    private fun createScaleOutAnimation(): Animator {
        val scaleOutDuration = (20f / 100f * containerHeight).toLong()
        val hidePropertyX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f)
        val hidePropertyY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f)
        val hideLogo = ObjectAnimator.ofPropertyValuesHolder(logo, hidePropertyX, hidePropertyY)
        val hideRect =
            ObjectAnimator.ofPropertyValuesHolder(rectangle, hidePropertyX, hidePropertyY)
        val hideBackground = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0f)
        return AnimatorSet().apply {
            addListener(HideLogoListener(this@LongSplashAnimation))
            duration = scaleOutDuration
            playTogether(hideLogo, hideRect, hideBackground)
        }
    }

    /**
     * Runs when the vector drawable ends. The logo reveal is started alone, outside the set, while
     * the set plays the move to leftX, the bounce and the scale-out in order.
     */
    private fun startLogoAnimation(set: AnimatorSet) {
        if (logo == null) {
            return
        }
        val duration = (20f / 100f * containerHeight).toLong()
        // Requires the logo's drawable to be a ClipDrawable; level 10000 is the fully revealed end
        // of its 0 to 10000 range.
        val clip = logo!!.drawable as ClipDrawable
        val clipAnimator = ObjectAnimator.ofInt(clip, "level", 10000)
        // The reveal is cut to the logo's share of logo width plus half the rectangle width: 200
        // ms, width 300 and width 100 give 200 × 300 / 350 ≈ 171 ms.
        val anotherCheckedDuration = duration * ((logo!!.width.toFloat()) / (logo!!.width + rectangle!!.width / 2))
        Log.d("LongSplashAnimation", "startLogoAnimation: ${anotherCheckedDuration.toLong()}")
        clipAnimator.duration = anotherCheckedDuration.toLong()
        clipAnimator.start()

        val logoX = ObjectAnimator.ofFloat(rectangle, View.X, leftX)
        val logoBackground = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0.05f)
        val logoMove = AnimatorSet().apply {
            this.duration = duration
            playTogether(logoX, logoBackground)
        }

        val bounces = createBounceAnimation()
        val hideLogo = createScaleOutAnimation()
        set.playSequentially(logoMove, bounces, hideLogo)

        set.start()
    }

    /**
     * When create returns null nothing starts here, so startLogoAnimation is not reached and
     * animatedDrawable is stored as null.
     */
    private fun loadSplashDrawable(set: AnimatorSet) {
        val context: Context = parent.context
        val drawable = AnimatedVectorDrawableCompat.create(context, R.drawable.splash_animation)
        if (drawable != null) {
            rectangle?.setImageDrawable(drawable)

            drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawableFinished: Drawable) {
                    if (isReleased) {
                        return
                    }
                    startLogoAnimation(set)
                }

                override fun onAnimationStart(drawable: Drawable) {
                    // no-op
                }
            })

            drawable.start()
        }
        animatedDrawable = drawable
    }

    private inner class CircleEndListener(
        private val owner: LongSplashAnimation,
        circleMoveDuration: Long,
        private val set: AnimatorSet
    ) : EmptyAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            if (owner.isReleased) {
                return
            }
            // The rectangle takes over where the circle stopped before the drawable stage begins.
            owner.rectangle?.visibility = View.VISIBLE
            owner.circle?.visibility = View.INVISIBLE
            owner.loadSplashDrawable(set)
        }
    }

    private inner class ResetBackgroundListener(private val owner: LongSplashAnimation) :
        EmptyAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            owner.firstBackground?.setImageResource(R.drawable.splash_background3)
        }
    }

    private inner class HideLogoListener(private val owner: LongSplashAnimation) : EmptyAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            // The views are hidden only when not released, but notifyFinished is called either
            // way.
            if (!owner.isReleased) {
                owner.logo?.visibility = View.INVISIBLE
                owner.rectangle?.visibility = View.INVISIBLE
            }
            owner.notifyFinished()
        }
    }

    companion object
}
