/*
 * Draws a cubic Bezier stroke from startPoint toward endPoint, with a filled triangular head at
 * endPoint, set up from BezierArrow attributes or the setters. control1 is offset from the start
 * and control2 from the end. updatePoints caches every derived point, so each setter changes its
 * input and calls it again, and onDraw only builds paths from that cache. The stroke stops at the
 * curve point at fraction arrowAnchor, and the head points along the direction from there to
 * endPoint.
 */
package com.syvonex.walkthrough

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * View that draws a Bezier curve with directional arrow head
 */

class BezierArrow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val curvePath = Path()
    private val arrowPath = Path()

    private val control1 = PointF()
    private val control2 = PointF()
    private val curveEnd = PointF()
    private val arrowLeft = PointF()
    private val arrowRight = PointF()
    private val arrowTip = PointF()

    //region Visual customization fields

    private val arrowRadius: Float // TODO: Scale according to the screen resolution?

    /**
     * Half of the head's opening angle in radians; each side is rotated by it from the curve
     * direction, so the default 15 degrees gives a 30 degree tip.
     */
    private val arrowAngle: Float

    /**
     * Curve parameter t where the stroke stops, stored as the percent value divided by 100.
     */
    private var arrowAnchor: Float // same as above

    private val startPoint: PointF

    private val endPoint: PointF

    /**
     * Offset of control1 from startPoint; secondDelta is the offset of control2 from endPoint.
     */
    private val firstDelta: PointF

    private val secondDelta: PointF

    //endregion

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BezierArrow, defStyleAttr, R.style.WalkthroughStyle)
        val startX = typedArray.getFloat(R.styleable.BezierArrow_fromX, 0f)
        val endX = typedArray.getFloat(R.styleable.BezierArrow_toX, 0f)
        val startY = typedArray.getFloat(R.styleable.BezierArrow_fromY, 0f)
        val endY = typedArray.getFloat(R.styleable.BezierArrow_toY, 0f)
        val firstDeltaX = typedArray.getFloat(R.styleable.BezierArrow_firstDeltaX, 0f)
        val firstDeltaY = typedArray.getFloat(R.styleable.BezierArrow_firstDeltaY, 0f)
        val secondDeltaX = typedArray.getFloat(R.styleable.BezierArrow_secondDeltaX, 0f)
        val secondDeltaY = typedArray.getFloat(R.styleable.BezierArrow_secondDeltaY, 0f)
        val lineWidth = typedArray.getDimension(R.styleable.BezierArrow_line_width, 6f)
        val lineColor = typedArray.getColor(R.styleable.BezierArrow_line_color, Color.parseColor("#f5a623"))
        // Length of each side of the head, measured from the tip.
        arrowRadius = typedArray.getDimension(R.styleable.BezierArrow_arrow_radius, 80f)
        arrowAngle = Math.toRadians(typedArray.getFloat(R.styleable.BezierArrow_arrow_angle, 15f).toDouble()).toFloat()
        // The attribute is a percentage: the default 98 gives t = 0.98, just short of endPoint.
        arrowAnchor = typedArray.getFloat(R.styleable.BezierArrow_arrow_anchor, 98f) / 100
        // All attribute reads happen before recycle, since the TypedArray must not be used
        // afterwards.
        typedArray.recycle()
        startPoint = PointF(startX, startY)
        endPoint = PointF(endX, endY)
        firstDelta = PointF(firstDeltaX, firstDeltaY)
        secondDelta = PointF(secondDeltaX, secondDeltaY)

        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = lineColor
        strokePaint.strokeWidth = lineWidth
        strokePaint.strokeCap = Paint.Cap.ROUND

        fillPaint.style = Paint.Style.FILL
        fillPaint.color = lineColor

        // Fills the cached points before the first onDraw.
        updatePoints()
    }

    fun setFirstDelta(x: Float, y: Float) {
        firstDelta.x = x
        firstDelta.y = y
        updatePoints()
    }

    fun setSecondDelta(x: Float, y: Float) {
        secondDelta.x = x
        secondDelta.y = y
        updatePoints()
    }

    fun setStart(x: Float, y: Float) {
        startPoint.x = x
        startPoint.y = y
        updatePoints()
    }

    fun setEnd(x: Float, y: Float) {
        endPoint.x = x
        endPoint.y = y
        updatePoints()
    }

    fun setArrowAnchor(anchor: Float) {
        // Takes a percent like the attribute, so 50 means t = 0.5.
        arrowAnchor = anchor / 100
        updatePoints()
    }

    private fun updatePoints() {
        control1.x = startPoint.x + firstDelta.x
        control1.y = startPoint.y + firstDelta.y

        control2.x = endPoint.x + secondDelta.x
        control2.y = endPoint.y + secondDelta.y

        val bezier = CubicBezier(startPoint, control1, control2, endPoint)
        with(bezier.pointAt(arrowAnchor)) {
            curveEnd.x = x
            curveEnd.y = y
        }

        // Angle from endPoint back toward curveEnd, pointing away from the tip along the curve.
        val curveAngle = angleBetween(endPoint, curveEnd)

        // Example: endPoint (100, 0), curveEnd (90, 0), radius 80, 15 degrees gives curveAngle π,
        // so arrowLeft ≈ (22.7, 20.7) and arrowRight ≈ (22.7, −20.7).
        arrowLeft.x = endPoint.x + cos(curveAngle - arrowAngle) * arrowRadius
        arrowLeft.y = endPoint.y + sin(curveAngle - arrowAngle) * arrowRadius

        arrowRight.x = endPoint.x + cos(arrowAngle + curveAngle) * arrowRadius
        arrowRight.y = endPoint.y + sin(curveAngle + arrowAngle) * arrowRadius

        arrowTip.x = endPoint.x
        arrowTip.y = endPoint.y
    }

    private fun angleBetween(from: PointF, to: PointF): Float =
            atan2(to.y - from.y, to.x - from.x)

    override fun onDraw(canvas: Canvas) {
        // Both paths are reused fields, so each draw resets them before rebuilding.
        curvePath.reset()
        curvePath.moveTo(startPoint.x, startPoint.y)
        // Ends at curveEnd but keeps the control points of the full curve.
        curvePath.cubicTo(control1.x, control1.y, control2.x, control2.y, curveEnd.x, curveEnd.y)
        canvas.drawPath(curvePath, strokePaint)

        arrowPath.reset()
        arrowPath.moveTo(arrowLeft.x, arrowLeft.y)
        arrowPath.lineTo(arrowRight.x, arrowRight.y)
        arrowPath.lineTo(arrowTip.x, arrowTip.y)
        arrowPath.close()
        canvas.drawPath(arrowPath, fillPaint)
    }
}
