/*
 * Infers soft keyboard visibility by comparing the root view height with the visible window frame
 * of baseView. Tracked views get click and focus listeners that attach a global layout listener
 * only when needed. That listener reports a shown keyboard when the height gap exceeds threshold,
 * and otherwise schedules hideRunnable. The flags keyboardVisible, pending and listenerAttached
 * make callbacks fire once per transition and let the listener detach only when idle. Call release
 * to remove the listeners and drop baseView.
 */
package com.syvonex.player.ui.event

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import com.syvonex.player.core.util.SystemUtils

import java.lang.ref.WeakReference
import java.util.LinkedList

import kotlin.math.min

open class KeyboardVisibilityTracker(context: Context, private var baseView: View?, private var callback: KeyboardListener?) {

    private val appContext: Context = context.applicationContext

    /**
     * One fifth of the smaller screen dimension. On 1080x1920 this is min(384, 216) = 216 px.
     * Without a WindowManager the metrics stay zero, so the threshold is 0.
     */
    private val threshold: Int

    private var listenerAttached: Boolean = false
    private var keyboardVisible: Boolean = false
    /**
     * True once onShow has fired from a click but the keyboard has not yet been measured as
     * visible.
     */
    private var pending: Boolean = false

    /**
     * Weak references keep tracking from holding views alive, and release uses them to clear the
     * listeners.
     */
    private val trackedViews = LinkedList<WeakReference<View>>()

    interface KeyboardListener {
        fun onKeyboardShown(height: Int)
        fun onShow()
        fun onHide()
    }

    init {

        SystemUtils.checkNotNull(baseView, "You missed provide base View")

        val displayMetrics = DisplayMetrics()
        val wm = appContext.getSystemService(Context.WINDOW_SERVICE)
        wm?.let {
            (wm as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        }
        threshold = min(displayMetrics.heightPixels / 5, displayMetrics.widthPixels / 5)
    }

    constructor(activity: Activity, baseView: View?, callback: KeyboardListener?) : this(activity.applicationContext, baseView, callback)

    private val statusBarHeight by lazy {
        val resId = appContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            appContext.resources.getDimensionPixelSize(resId)
        } else {
            (24 * appContext.resources.displayMetrics.density).toInt()
        }
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        baseView?.let {
            it.getWindowVisibleDisplayFrame(frame)
            val rootHeight = it.rootView.height
            val visibleHeight = frame.bottom - frame.top
            val heightDiff = rootHeight - visibleHeight

            // With a root of 1920 and a visible height of 1100, the difference is 820 > 216, so
            // the keyboard counts as shown. A smaller gap triggers the hide check.
            if (heightDiff > threshold) {
                onKeyboardShown(heightDiff)
            } else {
                scheduleHideCheck()
            }
        }
    }

    /**
     * Fires onHide and then clears both flags. The detach at the start only takes effect if both
     * flags were already false when it runs.
     */
    private val hideRunnable = Runnable {
        detachLayoutListener()
        callback?.onHide()
        keyboardVisible = false
        pending = false
    }

    private val detachRunnable = Runnable {
        detachLayoutListener()
    }

    private fun handleClick() {
        // pending stops repeated clicks from firing onShow again until a layout pass shows or
        // hides the keyboard.
        if (!pending && !keyboardVisible) {
            callback?.onShow()
            pending = true
        }
        attachLayoutListener()
    }

    private fun onKeyboardShown(heightDiff: Int) {
        // Notifies on first detection, or to confirm a pending click, so repeated layouts while
        // visible stay silent. Removing the queued hide stops a brief dip from reporting a hide.
        if (!keyboardVisible || pending) {
            callback?.onKeyboardShown(heightDiff)
        }
        keyboardVisible = true
        pending = false
        baseView?.removeCallbacks(hideRunnable)
    }

    private fun scheduleHideCheck() {
        // While pending, waits 300 ms for the keyboard to appear, and each call restarts the
        // delay. While visible, it hides on the next loop. Otherwise it does nothing.
        if (!keyboardVisible && pending) {
            baseView?.removeCallbacks(hideRunnable)
            baseView?.postDelayed(hideRunnable, 300)
        } else if (keyboardVisible) {
            baseView?.removeCallbacks(hideRunnable)
            baseView?.post(hideRunnable)
        }
    }

    private val clickListener = View.OnClickListener {
        handleClick()
    }

    private val focusListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            attachLayoutListener()
            // The detach after 500 ms does nothing if by then the keyboard is visible or a show is
            // pending.
            baseView?.postDelayed(detachRunnable, 500)
        }
    }

    fun isKeyboardVisible(): Boolean = keyboardVisible

    fun trackView(view: View) {
        // Replaces any click or focus listener the view already had.
        view.setOnClickListener(clickListener)
        view.setOnFocusChangeListener(focusListener)
        trackedViews.add(WeakReference(view))
    }

    fun release() {
        detachLayoutListener()
        // Removes the listener unconditionally, because the guarded detach above skips removal
        // while the keyboard is visible or pending.
        baseView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        baseView = null

        trackedViews.forEach { ref ->
            ref.get()?.let {
                it.setOnClickListener(null)
                it.setOnFocusChangeListener(null)
            }
        }
    }

    private fun attachLayoutListener() {
        if (!listenerAttached) {
            baseView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
            listenerAttached = true
        }
    }

    private fun detachLayoutListener() {
        if (listenerAttached && !keyboardVisible && !pending) {
            baseView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            listenerAttached = false
        }
    }

    companion object
}
