/*
 * Draggable thumb that moves only horizontally by its centerX, kept within range, and reports each
 * new center through listener with true for a drag and false for a clamp caused by a new range.
 */
package com.syvonex.player.ui.tag.edit

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import com.syvonex.player.ui.sport.centerX

class Thumb @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attrs, defStyle) {

    private var lastRawX = 0f

    var listener: ((Float, Boolean) -> Unit)? = null

    var range: Range = Range.default()
        set(value) {
            field = value
            if (!value.containsValue(this.centerX)) {
                this.centerX = value.clampFloat(this.centerX)
                this.listener?.invoke(this.centerX, false)
            }
        }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true on ACTION_DOWN is what lets this view receive the following
                // ACTION_MOVE events.
                lastRawX = event.rawX
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                 val dx = (lastRawX - event.rawX)
                 val newCenter = range.clampFloat(this.centerX - dx)
                 if (this.centerX != newCenter) {
                     this.centerX = newCenter
                     listener?.invoke(newCenter, true)
                     // lastRawX moves only when the center does, so past the range edge the thumb
                     // comes back as soon as the finger reverses: at upper 120, after reaching 120
                     // at raw 80 and dragging on to 90, raw 75 already gives 115.
                     lastRawX = event.rawX
                 }
                 return true
            }
        }
        return super.onTouchEvent(event)
    }
}
