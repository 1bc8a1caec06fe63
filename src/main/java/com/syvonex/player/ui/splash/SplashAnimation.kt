/*
 * A base class for splash animations drawn on views inside the given parent. The constructor binds
 * those views, reads the real display size, centers the logo with margins and lines the rectangle
 * up with it. start cancels any running set, builds a fresh AnimatorSet, hands it to
 * setupAnimations for a subclass to fill, and notes the start time. release marks the object
 * released, cancels a running set, calls the onRelease hook and unbinds the views. Subclasses call
 * notifyFinished, which logs the elapsed time and tells the listener.
 */
package com.syvonex.player.ui.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import syvonex.socialgoal.R

abstract class SplashAnimation(
    val parent: FrameLayout, manager: WindowManager, val containerHeight: Int
) {
    @BindView(R.id.start)
    lateinit var start: Button
    @BindView(R.id.startVector)
    lateinit var startVector: Button
    /**
     * The logo is nullable, so the centering step below is skipped when it is null.
     */
    @BindView(R.id.splash_logo)
    @JvmField
    var logo: ImageView? = null
    @BindView(R.id.first_background)
    lateinit var firstBackground: ImageView
    @BindView(R.id.second_background)
    lateinit var secondBackground: ImageView
    @BindView(R.id.circle)
    lateinit var circle: ImageView
    @BindView(R.id.rectangle)
    @JvmField
    var rectangle: ImageView? = null

    /**
     * Set in init and cleared in release, so a second release does nothing to it.
     */
    private var unbinder: Unbinder? = null
    private var animatorSet: AnimatorSet? = null
    private var startTime: Long = 0
    private var onFinishListener: OnFinishListener? = null
    /**
     * Set true by release and readable by subclasses.
     */
    protected var isReleased: Boolean = false
        private set

    companion object {}

    init {
        var containerWidth: Float = 0f
        val displayMetrics = DisplayMetrics()
        // getRealMetrics reports the full display size, including areas used by system bars.
        manager.defaultDisplay.getRealMetrics(displayMetrics)
        containerWidth = displayMetrics.widthPixels.toFloat()
        var containerHeight = displayMetrics.heightPixels.toFloat()

        unbinder = ButterKnife.bind(this, parent)

        // Center the logo on the screen and line the rectangle up with it
        logo?.apply {
            var hMargin = 0
            if (containerWidth > this.width) {
                // For example, a screen 1080 wide with a 400 wide logo gives 340 on each side; a
                // logo wider than the screen gives 0.
                hMargin = ((containerWidth - this.width) / 2).toInt()
            }

            var vMargin = 0
            if (containerHeight > this.height) {
                vMargin = ((containerHeight - this.height) / 2).toInt()
            }
            var params = this.layoutParams as FrameLayout.LayoutParams
            params.setMargins(hMargin, vMargin, hMargin, vMargin)
            this.layoutParams = params

            // A rectangle is required whenever a logo is present.
            params = this@SplashAnimation.rectangle!!.layoutParams as FrameLayout.LayoutParams
            // The right margin is reduced by half the rectangle's width: hMargin 340 with a 200
            // wide rectangle gives 240.
            params.setMargins(hMargin, vMargin, hMargin - this@SplashAnimation.rectangle!!.width / 2, vMargin)
            this@SplashAnimation.rectangle!!.layoutParams = params
        }
    }

    open fun isAnimating(): Boolean {
        // False when start has never been called.
        return animatorSet?.isRunning ?: false
    }

    protected fun notifyFinished() {
        Log.d("SplashAnimation", "finish: " + (System.currentTimeMillis() - startTime))
        onFinishListener?.onFinish()
    }

    fun release() {
        isReleased = true
        // The let yields null for a set that is not running, so cancel is called only on a running
        // set.
        animatorSet?.let {
            if (!it.isRunning) {
                null
            } else {
                it
            }
        }?.cancel()
        // onRelease runs before unbind, so a subclass can still use the bound views.
        onRelease()
        unbinder?.unbind()
        unbinder = null
    }

    fun start() {
        animatorSet?.let {
            if (!it.isRunning) {
                null
            } else {
                it
            }
        }?.cancel()
        val set = AnimatorSet()
        setupAnimations(set)
        // Stored after setupAnimations has filled it, so isAnimating and release refer to this
        // set.
        animatorSet = set
        startTime = System.currentTimeMillis()
        Log.d("SplashAnimation", "start: $startTime")
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        onFinishListener = listener
    }

    /**
     * The default adds no animations.
     */
    open fun setupAnimations(set: AnimatorSet) {}

    protected open fun onRelease() {}

    interface OnFinishListener {
        fun onFinish()
    }

    /**
     * onAnimationEnd is left abstract, so a subclass listener only has to write the end callback.
     */
    protected abstract inner class EmptyAnimatorListener : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}
    }
}
