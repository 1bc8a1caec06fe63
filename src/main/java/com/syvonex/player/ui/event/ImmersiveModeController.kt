package com.syvonex.player.ui.event

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View

/**
 * Hides the status and navigation bars while the player is in landscape and shows them again in
 * portrait. attach binds the activity whose orientation is requested and the root view whose
 * system UI flags are set; until then every call does nothing.
 */
class ImmersiveModeController {

    private var activity: Activity? = null
    private var rootView: View? = null

    /**
     * Applies the mode that fits the activity's current orientation.
     */
    fun attach(activity: Activity, root: View) {
        this.activity = activity
        this.rootView = root
        onOrientationChanged(activity.resources.configuration.orientation)
    }

    /**
     * Requests an ActivityInfo.SCREEN_ORIENTATION_* value. A landscape or portrait request applies
     * its mode at once; any other value waits for onOrientationChanged.
     */
    fun setOrientation(orientation: Int) {
        val activity = activity ?: return
        activity.requestedOrientation = orientation
        when (orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> applyImmersive(true)
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> applyImmersive(false)
        }
    }

    /**
     * Takes a Configuration.ORIENTATION_* value: portrait shows the system bars, anything else
     * hides them.
     */
    fun onOrientationChanged(orientation: Int) {
        applyImmersive(orientation != Configuration.ORIENTATION_PORTRAIT)
    }

    private fun applyImmersive(immersive: Boolean) {
        val root = rootView ?: return
        root.systemUiVisibility = if (immersive) IMMERSIVE_FLAGS else View.SYSTEM_UI_FLAG_VISIBLE
    }

    companion object {
        // Sticky immersive: a swipe shows the bars for a moment, then they hide again by themselves.
        private const val IMMERSIVE_FLAGS = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
