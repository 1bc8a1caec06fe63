/*
 * Schedules a burst of redraws for a view that it holds weakly. startUpdates posts one runnable at
 * delays 0, 20, … 280 ms, which is 15 posts. Each run invalidates the view if it is still
 * attached, and stopUpdates removes any posts still pending.
 */
package com.syvonex.player.ui.sport

import android.util.Log
import android.view.View
import java.lang.ref.WeakReference

class ViewUpdater(view: View){
    private val scrollStep = 20
    private val duration = 300
    /**
     * A weak reference, so a pending update does not keep the view from being collected.
     */
    private val viewRef: WeakReference<View> = WeakReference<View>(view)

    private val updateRunnable : Runnable = object : Runnable {
        override fun run() {
            val view = viewRef.get()
            if (view != null && view.isAttachedToWindow) {
                view.invalidate()
            }
        }
    }

    fun stopUpdates() {
        val view = viewRef.get()
        if (view != null && view.isAttachedToWindow)
            view.removeCallbacks(updateRunnable)
    }

    fun startUpdates() {
        val view = viewRef.get()
        if (view != null && view.isAttachedToWindow) {
            var i = 0
            // With a step of 20 and a limit of 300, i takes the values 0 through 280.
            while (i < duration) {
                view.postDelayed(updateRunnable, i.toLong())
                i += scrollStep
            }
        } else {
            Log.e(TAG, "Can't update view; View == null")
        }
    }

    companion object {
        private const val TAG: String = "ViewUpdater"
    }
}
