/*
 * Builds an Animator.AnimatorListener that forwards each callback to its optional lambda, skipping
 * those left null. It registers the listener on the receiver and returns it so the caller can
 * remove it later.
 */
package com.syvonex.walkthrough

import android.animation.Animator

fun Animator.createAnimatorListener(
    onAnimationEnd: ((Animator) -> Unit)? = null,
    onAnimationStart: ((Animator) -> Unit)? = null,
    onAnimationCancel: ((Animator) -> Unit)? = null,
    onAnimationRepeat: ((Animator) -> Unit)? = null
): Animator.AnimatorListener {
    val listener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
            onAnimationRepeat?.invoke(animation)
        }

        override fun onAnimationEnd(animation: Animator) {
            onAnimationEnd?.invoke(animation)
        }

        override fun onAnimationCancel(animation: Animator) {
            onAnimationCancel?.invoke(animation)
        }

        override fun onAnimationStart(animation: Animator) {
            onAnimationStart?.invoke(animation)
        }
    }
    // Registered before returning, so callbacks fire without the caller adding it.
    addListener(listener)
    return listener
}
