/*
 * Shows the edit panel for one tag: a header with icon, title and time, a row of buttons, and a
 * two-thumb seek bar segment added on demand. Button taps and the segment's changes are passed on
 * to an EditTagControlsListener set from outside, and selected range changes also go to
 * rangeListener. Call bindTag to fill the header and addSegment to build the seek bar; the tag
 * passed to addSegment is written to as the current value moves.
 */
package com.syvonex.player.ui.tag.edit

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.presentation.model.ActionType
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.util.SingleClickTracker
import com.syvonex.player.presentation.action.ActionTypeResolver
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min
import syvonex.socialgoal.R

class EditTagControls @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * bindButtons only registers click lambdas; clickGuard and listener are read when a click
     * arrives, after the property initializers below have run.
     */
    init {
        inflate(context, R.layout.layout_edit_tag_screen, this)
        isClickable = true
        bindButtons()
    }

    private var listener: EditTagControlsListener? = null
    var layout: DoubleSeekBarLayout? = null
    private val clickGuard = SingleClickTracker()
    /**
     * Last thumb values that triggered a vibration; shared by every segment this view adds.
     */
    private var leftValue = 0f
    private var rightValue = 0f
    private val haptics = VibrationHelper(this.getRootView().getContext())

    var rangeListener: ((Range) -> Unit)? = null

    fun bindTag(tag: Tag) {
        setHeaderIcon(tag.type)
        setHeaderTitle(tag.type.title!!)
        setHeaderTime(tag.time.toLong())
    }

    fun addSegment(tag: Tag, videoDuration: Int, minRange: Int, tagDurationInRange: Int) {
        val seekbarLayout = DoubleSeekBarLayout(context)
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        seekbarLayout.layoutParams = layoutParams

        // Example: tagDurationInRange 10000, tag.time 20000, startTime 3000 and endTime 8000 give
        // half 5000, selected 17000..25000, visible 15000..25000 and total
        // -5000..videoDuration+5000.
        val halfTagDuration = tagDurationInRange / 2
        val startTrimDuration = min(halfTagDuration, tag.startTime!!)
        val endTrimDuration = min(halfTagDuration, tag.endTime!!)
        val currentTagTime = tag.time

        val applyButton = findViewById<TextView>(R.id.edit_tag_apply_button)
        applyButton.isEnabled = tag.startTime == null || tag.endTime == null

        val controls = Constraints(
            allowedRange = Range(0, videoDuration),
            totalRange = Range(-tagDurationInRange / 2, videoDuration + halfTagDuration),
            selectedRange = Range(currentTagTime - startTrimDuration, currentTagTime + endTrimDuration),
            current = currentTagTime,
            visibleRange = Range(currentTagTime - halfTagDuration, currentTagTime + halfTagDuration),
            minRange = minRange,
            tolerate = true,
            multiplier = 0.001f)

        // Apply is enabled only while the selected bounds differ from the tag's stored startTime
        // and endTime.
        controls.selectedRange.listener = { range ->
            val button = findViewById<TextView>(R.id.edit_tag_apply_button)
            button.isEnabled = !(tag.startTime == range.lower && tag.endTime == range.upper)
            rangeListener?.invoke(range)
        }

        seekbarLayout.setConstraints(controls)
        seekbarLayout.setCurrentValueChangeListener { newValue ->
            tag.time = newValue
            setHeaderTime(newValue.toLong())
            listener?.onValueChanged()
        }

        // Vibrates only after the thumb has moved at least 0.4 from the value of its last
        // vibration, e.g. 0 to 0.3 is silent, then 0.5 vibrates and becomes the new reference.
        seekbarLayout.setLeftThumbValueChanged { newLeftValue ->
            if (abs(newLeftValue - leftValue) >= 0.4f ) {
                leftValue = newLeftValue
                haptics.vibrate()
            }
        }
        seekbarLayout.setRightThumbValueChanged { newRightValue ->
            if (abs(newRightValue - rightValue) >= 0.4f ) {
                rightValue = newRightValue
                haptics.vibrate()
            }
        }

        // Posted so the icon is set on a later pass of the UI thread's message queue rather than
        // inside this call.
        seekbarLayout.post {
            val icon = UiUtils.getCachedDrawable(context, tag.type.drawable)
            seekbarLayout.tagIcon.setImageDrawable(icon)
            seekbarLayout.tagIcon.setBackgroundResource(R.drawable.tag_bg)
        }
        findViewById<ConstraintLayout>(R.id.controls_layout).addView(seekbarLayout)
        // Keeps only the last segment added.
        this.layout = seekbarLayout
    }

    private fun setHeaderIcon(type: ActionType) {
        val icon = ActionTypeResolver.getIcon(type)
        findViewById<ImageView>(R.id.header_tag_icon).setImageDrawable(UiUtils.loadTintedDrawable(context, ActionTypeResolver.getTintColor(type), icon))
    }

    private fun setHeaderTitle(title: String) {
        findViewById<TextView>(R.id.header_tag_name).text = title
    }

    private fun setHeaderTime(time: Long) {
        // Milliseconds are truncated to whole seconds, so 65999 gives "01:05"; the header vibrates
        // only when this text changes, i.e. once per second crossed.
        val timeText = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(time))
        if (timeText != findViewById<TextView>(R.id.header_tag_time).text.toString()  ) {
            haptics.vibrate()
        }
        findViewById<TextView>(R.id.header_tag_time).text = timeText
    }

    fun setEditTagControlsListener(editTagControlsListener: EditTagControlsListener) {
        this.listener = editTagControlsListener
    }

    /**
     * Every button and the panel itself go through the same clickGuard instance, so whatever limit
     * it applies covers them together.
     */
    private fun bindButtons() {
        findViewById<ImageView>(R.id.edit_tag_close_button).setOnClickListener {
            if (clickGuard.isClickAllowedNow()) {
                listener?.onCloseClick()
            }
        }
        findViewById<ImageView>(R.id.edit_tag_menu_cut_clip).setOnClickListener {
            if (clickGuard.isClickAllowedNow()) {
                listener?.onCutClick()
            }
        }
        findViewById<TextView>(R.id.edit_tag_apply_button).setOnClickListener {
            if (clickGuard.isClickAllowedNow()) {
                listener?.onApplyClick()
            }
        }
        findViewById<ImageView>(R.id.edit_tag_play_pause).setOnClickListener {
            if (clickGuard.isClickAllowedNow()) {
                listener?.onPlayPauseClick()
            }
        }
        // Taps on the panel outside the buttons reach here because init made the view clickable.
        setOnClickListener {
            if (clickGuard.isClickAllowedNow()) {
                listener?.onControlsClick()
            }
        }
    }

    companion object

    interface EditTagControlsListener {
        fun onCloseClick()
        fun onCutClick()
        fun onApplyClick()
        fun onPlayPauseClick()
        fun onValueChanged()
        fun onControlsClick()
    }
}
