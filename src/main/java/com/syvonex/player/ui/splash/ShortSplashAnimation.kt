/*
 * Plays the short splash sequence. The circle slides over and is swapped for the rectangle running
 * the animated vector drawable; the logo is then revealed while the rectangle slides left, and
 * both scale to nothing. Stages chain through end callbacks: setupAnimations,
 * ShortCircleEndListener, loadSplashDrawable, the drawable's end callback, startLogoAnimation and
 * the shared set, with no bounce or background fades. The callbacks that continue the chain stop
 * once isReleased is set.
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
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import syvonex.socialgoal.R

internal class ShortSplashAnimation(parent: FrameLayout, windowManager: WindowManager, duration: Int) :
    SplashAnimation(parent, windowManager, duration) {

    private var circleAnimator: ObjectAnimator? = null
    private var animatedDrawable: AnimatedVectorDrawableCompat? = null

    override fun isAnimating(): Boolean {
        if (super.isAnimating()) {
            return true
        }
        val circle = this.circleAnimator
        if (circle?.isRunning == true) {
            return true
        }
        val drawable = this.animatedDrawable
        return drawable?.isRunning == true
    }

    /**
     * The base release runs first, then the circle move is cancelled and the drawable stopped if
     * running; a cancel still delivers onAnimationEnd, hence the isReleased check in
     * ShortCircleEndListener.
     */
    override fun onRelease() {
        super.onRelease()
        val circle = this.circleAnimator
        if (circle?.isRunning == true) {
            circle.cancel()
        }
        val drawable = this.animatedDrawable
        if (drawable?.isRunning == true) {
            drawable.stop()
        }
    }

    override fun setupAnimations(set: AnimatorSet) {
        // A Float, 20% of containerHeight: 200 ms for 1000, converted to Long when set on the
        // animator.
        val circleMoveDuration = 20 / 100f * containerHeight
        // Same stop point as the long sequence: half a rectangle width, integer-halved, left of
        // the logo's right edge.
        val targetX = logo!!.x + logo!!.width - rectangle!!.width / 2
        val circleAnimator =
            ObjectAnimator.ofFloat(circle, View.X, targetX).apply {
                duration = circleMoveDuration.toLong()
                addListener(ShortCircleEndListener(this@ShortSplashAnimation, set))
            }

        circleAnimator.start()
        this.circleAnimator = circleAnimator
    }

    private fun createScaleOutAnimation(): Animator {
        // 40% of containerHeight, 400 ms for 1000; unlike the long sequence no background fades
        // here.
        val scaleOutDuration = 40 / 100f * containerHeight
        val hidePropertyX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f)
        val hidePropertyY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f)
        val hideLogo = ObjectAnimator.ofPropertyValuesHolder(logo, hidePropertyX, hidePropertyY)
        val hideRect = ObjectAnimator.ofPropertyValuesHolder(rectangle, hidePropertyX, hidePropertyY)
        return AnimatorSet().apply {
            addListener(ShortHideListener(this@ShortSplashAnimation))
            duration = scaleOutDuration.toLong()
            playTogether(hideLogo, hideRect)
        }
    }

    /**
     * The clip reveal runs alone; the set plays the slide and then the scale-out.
     */
    private fun startLogoAnimation(set: AnimatorSet) {
        val duration = (40 / 100f * containerHeight).toLong()
        val clip = logo!!.drawable as ClipDrawable
        val clipAnimator = ObjectAnimator.ofInt(clip, "level", 10000)
        // A 400 ms slide with logo width 300 and rectangle width 100 gives a reveal of 400 × 300 /
        // 350 ≈ 342 ms.
        val anotherCheckedDuration = duration * ((logo!!.width.toFloat()) / (logo!!.width + rectangle!!.width / 2))
        clipAnimator.duration = anotherCheckedDuration.toLong()
        clipAnimator.start()

        // TRANSLATION_X is an offset from the rectangle's layout position, so it moves left by
        // logo width plus its own width, 300 + 100 giving -400.
        val logoMove =
            ObjectAnimator.ofFloat(rectangle, View.TRANSLATION_X, -logo!!.width - rectangle!!.width.toFloat())
                .apply { this.duration = duration }

        val hideLogo = createScaleOutAnimation()
        set.playSequentially(logoMove, hideLogo)

        set.start()
    }

    /**
     * When create returns null no drawable starts and startLogoAnimation is not reached from here.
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
        this.animatedDrawable = drawable
    }

    private inner class ShortCircleEndListener(
        private val owner: ShortSplashAnimation,
        private val set: AnimatorSet
    ) : EmptyAnimatorListener() {
        override fun onAnimationEnd(animator: Animator) {
            if (owner.isReleased) {
                return
            }
            owner.rectangle?.visibility = View.VISIBLE
            owner.circle?.visibility = View.INVISIBLE
            owner.loadSplashDrawable(set)
        }
    }

    private inner class ShortHideListener(
        private val owner: ShortSplashAnimation
    ) : EmptyAnimatorListener() {
        /**
         * Returning early when released means notifyFinished is called only for an unreleased run.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (owner.isReleased) {
                return
            }
            owner.logo?.visibility = View.INVISIBLE
            owner.rectangle?.visibility = View.INVISIBLE
            owner.notifyFinished()
        }
    }

    companion object
}
