/*
 * Shows and dismisses a paired arrow and layout, fading both views' alpha together over 300 ms
 * when animated and an arrow exists, and otherwise switching visibility at once. A private state
 * moves from DISMISSED through SHOWING to SHOWED, and back through DISMISSING. isVisible gates
 * both show and dismiss, so repeated calls are skipped. Listeners receive uniqueId on a layout
 * click and after a dismissal completes.
 */
package com.syvonex.walkthrough

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Log
import android.view.View

/**
 * Wrapper class that holds the [BezierArrow] arrow and the layout of the hint.
 */
class WalkthroughHint constructor(
        val arrow: BezierArrow?,
        val layout: HintLayout?,
        val uniqueId: String,
        private val animated: Boolean) {
    internal var dismissListener: ((id: String) -> Unit)? = null
    internal var clickListener: ((id: String) -> Unit)? = null

    init {
        // clickListener is read at click time, so a listener assigned after construction still
        // takes effect.
        layout?.setOnClickListener { clickListener?.invoke(uniqueId) }
    }

    private var state: VisibilityState = VisibilityState.DISMISSED

    private var animatorSet: AnimatorSet? = null

    /**
     * Dismissing the hint. Can be done only when SHOWING or SHOWED.
     */
    fun dismiss() {
        // DISMISSING counts as not visible, so a second dismiss during the fade-out returns here.
        if (!isVisible()) {
            Log.d("WalkthroughView", "view is already invisible, skipping")
            return
        }

        state = VisibilityState.DISMISSING

        if (animated && arrow != null) {
            // Listeners are removed before cancelling, so an earlier show callback cannot set
            // SHOWED after this dismiss has begun.
            cancelAnimation()
            val first = ObjectAnimator.ofFloat(arrow, View.ALPHA, 0f)
            val second = ObjectAnimator.ofFloat(layout, View.ALPHA, 0f)

            val animatorSet = AnimatorSet()
            animatorSet.createAnimatorListener({
                arrow?.visibility = View.GONE
                layout?.visibility = View.GONE
                dismissListener?.invoke(uniqueId)
                state = VisibilityState.DISMISSED
            })
            animatorSet.playTogether(first, second)
            animatorSet.duration = 300L
            animatorSet.start()
            this.animatorSet = animatorSet
        } else {
            arrow?.visibility = View.GONE
            layout?.visibility = View.GONE
            state = VisibilityState.DISMISSED
            dismissListener?.invoke(uniqueId)
        }
    }

    /**
     * Show the hint. can be done only when not visible.
     */
    fun show() {
        if (isVisible()) {
            Log.d("WalkthroughView", "view is already visible, skipping")
            return
        }

        state = VisibilityState.SHOWING
        // The views must be VISIBLE before the fade starts, or the alpha animation would not be
        // seen.
        arrow?.visibility = View.VISIBLE
        layout?.visibility = View.VISIBLE

        if (animated && arrow != null) {
            cancelAnimation()
            // Starting from 0 makes the fade cover the full range even when an interrupted dismiss
            // left alpha partway down.
            arrow.alpha = 0f
            layout?.alpha = 0f
            val first = ObjectAnimator.ofFloat(arrow, View.ALPHA, 1f)
            val second = ObjectAnimator.ofFloat(layout, View.ALPHA, 1f)

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(first, second)
            animatorSet.duration = 300L
            animatorSet.start()
            animatorSet.createAnimatorListener({ state = VisibilityState.SHOWED })
            this.animatorSet = animatorSet
        } else {
            // This restores an alpha that an interrupted dismiss fade may have left below 1.
            arrow?.alpha = 1f
            layout?.alpha = 1f
            state = VisibilityState.SHOWED
        }
    }

    /**
     * Cancel the animation if exists
     */
    private fun cancelAnimation() {
        animatorSet?.removeAllListeners()
        animatorSet?.cancel()
    }

    /**
     * returns true while showing, or when showed and the arrow is shown (or there is no arrow).
     */
    fun isVisible(): Boolean {
        return if (state == VisibilityState.SHOWING) {
            true
        } else {
            if (state == VisibilityState.SHOWED) {
                // SHOWED with the arrow not on screen counts as invisible, so show() may run
                // again.
                arrow?.isShown ?: true
            } else {
                false
            }
        }
    }

    companion object
}
