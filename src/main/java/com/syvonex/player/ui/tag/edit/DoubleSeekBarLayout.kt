package com.syvonex.player.ui.tag.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.syvonex.player.ui.sport.centerX
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import syvonex.socialgoal.R

/**
 * Tag range editor. The bar shows the constraints' visibleRange across its width, the vertical
 * line marks the current value and the two thumbs mark the bounds of the selected range.
 * Dragging the bar moves the current value, the visible window and the selection together;
 * dragging a thumb moves one bound of the selection. Every change keeps the selection inside the
 * allowed range, around the current value and at least minRange long, and keeps the visible
 * window inside the total range.
 */
class DoubleSeekBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    val tagIcon: ImageView
    private val bar: View
    private val verticalLine: View
    private val leftThumb: Thumb
    private val rightThumb: Thumb

    private var constraints = Constraints.default
    private var currentValueChangeListener: ((Int) -> Unit)? = null
    private var leftThumbValueChanged: ((Float) -> Unit)? = null
    private var rightThumbValueChanged: ((Float) -> Unit)? = null
    private var lastRawX = 0f
    /**
     * Set while the views are placed from the constraints, so the thumbs' own clamping is not
     * taken for a drag.
     */
    private var updating = false

    private val trackPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.edit_tag_track) }
    private val outsidePaint = Paint().apply { color = ContextCompat.getColor(context, R.color.edit_tag_outside_range) }
    private val selectionPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.edit_tag_selected_range) }

    init {
        inflate(context, R.layout.layout_double_seek_bar, this)
        // A real id, so walkthrough hints can be constrained to this view.
        id = R.id.double_seek_bar
        setWillNotDraw(false)
        tagIcon = findViewById(R.id.tag_icon)
        bar = findViewById(R.id.bar_with_limit)
        verticalLine = findViewById(R.id.vertical_line)
        leftThumb = findViewById(R.id.left_thumb)
        rightThumb = findViewById(R.id.right_thumb)
        leftThumb.listener = { centerX, _ -> onLeftThumbMoved(centerX) }
        rightThumb.listener = { centerX, _ -> onRightThumbMoved(centerX) }
        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateViews() }
    }

    fun setConstraints(constraints: Constraints) {
        this.constraints = constraints
        updateViews()
    }

    /**
     * Called with the new current value whenever the bar is dragged.
     */
    fun setCurrentValueChangeListener(listener: ((Int) -> Unit)?) {
        currentValueChangeListener = listener
    }

    /**
     * Called with the selection's lower bound times the constraints' multiplier when the left
     * thumb moves.
     */
    fun setLeftThumbValueChanged(listener: ((Float) -> Unit)?) {
        leftThumbValueChanged = listener
    }

    /**
     * Called with the selection's upper bound times the constraints' multiplier when the right
     * thumb moves.
     */
    fun setRightThumbValueChanged(listener: ((Float) -> Unit)?) {
        rightThumbValueChanged = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (bar.width == 0) {
                    return true
                }
                // The content follows the finger: moving it left brings later values under the
                // vertical line.
                val offset = ((lastRawX - event.rawX) * constraints.visibleRange.length / bar.width).roundToInt()
                if (offset != 0) {
                    moveTimeline(offset)
                    lastRawX = event.rawX
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Shifts the current value, the visible window and the selection by offset, cut so that the
     * selection stays in the allowed range and the window in the total range.
     */
    private fun moveTimeline(offset: Int) {
        val c = constraints
        val minOffset = maxOf(c.allowedRange.lower - c.selectedRange.lower, c.totalRange.lower - c.visibleRange.lower)
        val maxOffset = minOf(c.allowedRange.upper - c.selectedRange.upper, c.totalRange.upper - c.visibleRange.upper)
        if (minOffset > maxOffset) {
            return
        }
        val applied = offset.coerceIn(minOffset, maxOffset)
        if (applied == 0) {
            return
        }
        c.visibleRange.shift(applied)
        c.current += applied
        // The current value is reported before the selection moves, so selection listeners
        // already see it.
        currentValueChangeListener?.invoke(c.current)
        c.selectedRange.shift(applied)
        updateViews()
    }

    private fun onLeftThumbMoved(centerX: Float) {
        if (updating) {
            return
        }
        val selected = constraints.selectedRange
        val value = leftBounds().clampInt(toValue(centerX))
        selected.setBounds(value, selected.upper)
        leftThumbValueChanged?.invoke(value * constraints.multiplier)
        updateViews()
    }

    private fun onRightThumbMoved(centerX: Float) {
        if (updating) {
            return
        }
        val selected = constraints.selectedRange
        val value = rightBounds().clampInt(toValue(centerX))
        selected.setBounds(selected.lower, value)
        rightThumbValueChanged?.invoke(value * constraints.multiplier)
        updateViews()
    }

    /**
     * Values the lower bound may take: inside the allowed and visible ranges, not past the current
     * value and leaving at least minRange to the upper bound.
     */
    private fun leftBounds(): Range {
        val c = constraints
        val lower = maxOf(c.allowedRange.lower, c.visibleRange.lower)
        val upper = minOf(c.current, c.selectedRange.upper - c.minRange)
        return Range(minOf(lower, upper), upper)
    }

    /**
     * Values the upper bound may take: inside the allowed and visible ranges, not before the
     * current value and leaving at least minRange to the lower bound.
     */
    private fun rightBounds(): Range {
        val c = constraints
        val lower = maxOf(c.current, c.selectedRange.lower + c.minRange)
        val upper = minOf(c.allowedRange.upper, c.visibleRange.upper)
        return Range(lower, maxOf(lower, upper))
    }

    private fun toPixel(value: Int): Float {
        val visible = constraints.visibleRange
        if (visible.length == 0) {
            return bar.x
        }
        return bar.x + (value - visible.lower).toFloat() * bar.width / visible.length
    }

    private fun toValue(pixel: Float): Int {
        val visible = constraints.visibleRange
        if (bar.width == 0) {
            return visible.lower
        }
        return visible.lower + ((pixel - bar.x) * visible.length / bar.width).roundToInt()
    }

    private fun toPixelRange(values: Range): Range {
        // Rounded outwards, so a thumb reaches the pixel of its limit; the value is clamped again.
        return Range(floor(toPixel(values.lower)).toInt(), ceil(toPixel(values.upper)).toInt())
    }

    /**
     * Places the line, the icon and the thumbs from the constraints. Does nothing before the bar
     * has been laid out.
     */
    private fun updateViews() {
        if (bar.width == 0) {
            return
        }
        updating = true
        val c = constraints
        val currentX = toPixel(c.current)
        verticalLine.centerX = currentX
        tagIcon.centerX = currentX
        leftThumb.centerX = toPixel(c.selectedRange.lower)
        rightThumb.centerX = toPixel(c.selectedRange.upper)
        leftThumb.range = toPixelRange(leftBounds())
        rightThumb.range = toPixelRange(rightBounds())
        updating = false
        invalidate()
    }

    /**
     * Draws the track under the children: the parts outside the allowed range darker, the
     * selection highlighted.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bar.width == 0) {
            return
        }
        val c = constraints
        val top = bar.top.toFloat()
        val bottom = bar.bottom.toFloat()
        val left = bar.left.toFloat()
        val right = bar.right.toFloat()
        canvas.drawRect(left, top, right, bottom, trackPaint)
        val allowedLeft = toPixel(c.allowedRange.lower).coerceIn(left, right)
        val allowedRight = toPixel(c.allowedRange.upper).coerceIn(left, right)
        canvas.drawRect(left, top, allowedLeft, bottom, outsidePaint)
        canvas.drawRect(allowedRight, top, right, bottom, outsidePaint)
        val selectedLeft = toPixel(c.selectedRange.lower).coerceIn(left, right)
        val selectedRight = toPixel(c.selectedRange.upper).coerceIn(left, right)
        canvas.drawRect(selectedLeft, top, selectedRight, bottom, selectionPaint)
    }
}
