package com.syvonex.walkthrough

import android.graphics.PointF

/**
 * Cubic bezier curve with start, 2 control points and end
 */
class CubicBezier(private val start: PointF, private val control1: PointF, private val control2: PointF, private val end: PointF) {

    /**
     * Returns position of the point on the curve.
     * @param t value from 0 to 1 (inclusive)
     */
    fun pointAt(t: Float): PointF {
        // Bernstein form (1-t)³P0 + 3(1-t)²tP1 + 3(1-t)t²P2 + t³P3. t = 0 yields start and t = 1
        // yields end. Values outside 0..1 are not clamped and extrapolate.
        val x = (1f - t) * (1f - t) * (1f - t) * start.x +
                3f * ((1f - t) * (1f - t)) * t * control1.x +
                3f * (1f - t) * (t * t) * control2.x +
                t * t * t * end.x
        val y = (1f - t) * (1f - t) * (1f - t) * start.y +
                3f * ((1f - t) * (1f - t)) * t * control1.y +
                3f * (1f - t) * (t * t) * control2.y +
                t * t * t * end.y
        return PointF(x, y)
    }
}
