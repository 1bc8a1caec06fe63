/*
 * Builds layout params for a view that fills its parent in landscape and, in portrait, spans the
 * full width with a height derived from the display width. The LinearLayout and ConstraintLayout
 * variants share the same logic.
 */
package com.syvonex.player.ui.event

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.support.constraint.ConstraintLayout
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * The height is the width times this value. A width of 1080 gives 607.5, which truncates to 607
 * px.
 */
private const val RATIO = 0.5625

object ScreenLayoutParams {

    fun matchParentLinearParams() : LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun matchParentConstraintParams() : ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun createLinearParams(activity: Activity, newConfig: Configuration) : LinearLayout.LayoutParams {

        // Any orientation other than portrait, including undefined, gets match-parent params.
        return if (newConfig.orientation == ORIENTATION_PORTRAIT) {

            val realm = DisplayMetrics()

            val wm = activity.windowManager
            // Real metrics cover the whole physical display, including system decor areas, not
            // just the app window.
            wm.defaultDisplay.getRealMetrics(realm)

            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (realm.widthPixels * RATIO).toInt())
        } else {
            ScreenLayoutParams.matchParentLinearParams()
        }
    }

    fun createConstraintParams(activity: Activity, newConfig: Configuration) : ConstraintLayout.LayoutParams {

        // Same branch logic as createLinearParams, producing ConstraintLayout params instead.
        return if (newConfig.orientation == ORIENTATION_PORTRAIT) {

            val realm = DisplayMetrics()

            val wm = activity.windowManager
            wm.defaultDisplay.getRealMetrics(realm)

            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (realm.widthPixels * RATIO).toInt())
        } else {
            ScreenLayoutParams.matchParentConstraintParams()
        }
    }
}
