/*
 * Picks the splash animation: a non-empty variant gives the short sequence with the short-duration
 * integer resource, while a null or empty variant gives the long one.
 */
package com.syvonex.player.ui.splash

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import syvonex.socialgoal.R

open class SplashAnimationFactory(
    protected val context: Context,
    private val variant: String?
) {

    /**
     * The default task is a no-op runnable with zero delay; subclasses can override it.
     */
    open fun createTask(parent: ViewGroup): DelayedTask = DelayedTask(NoOpRunnable, 0)

    open fun createAnimation(parent: FrameLayout, manager: WindowManager): SplashAnimation {
        return if (!variant.isNullOrEmpty()) {
            val duration = context.resources.getInteger(R.integer.splash_animation_short_duration)
            ShortSplashAnimation(parent, manager, duration)
        } else {
            val duration = context.resources.getInteger(R.integer.splash_animation_long_duration)
            LongSplashAnimation(parent, manager, duration)
        }
    }

    /**
     * Pairs a runnable with the delay to wait before running it.
     */
    class DelayedTask(val runnable: Runnable, val delay: Long)

    private object NoOpRunnable : Runnable {
        override fun run() {
            // this is no-op runnable, so it doesn't have to run
        }
    }
}
