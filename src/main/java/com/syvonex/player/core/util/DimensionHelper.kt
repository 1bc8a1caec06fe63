/*
 * Small unit helpers: dp to pixels, dimension resources to ints, and range-checked narrowing.
 */
package com.syvonex.player.core.util

import android.content.Context
import android.content.res.Resources

object DimensionHelper {

    /**
     * Uses system density and truncates: 10 dp at density 2.625 gives 26 px.
     */
    fun dpToPx(dp: Int):Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun getDimensionFromResource(context: Context, resourceId:Int):Int {
        return context.resources.getDimension(resourceId).toInt()
    }

    fun clampToInt(value:Long):Int {
        return if (value <= Int.MAX_VALUE && value >= Int.MIN_VALUE) value.toInt() else -1
    }

}
