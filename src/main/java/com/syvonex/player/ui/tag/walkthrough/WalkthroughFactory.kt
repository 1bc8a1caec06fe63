/*
 * Builds the tag-editing walkthroughs and the condition set they draw on. createConditions makes
 * one ConditionSet in which every counter condition shares the same IntPreferenceStore. Each of
 * the three create methods follows the same path. It makes a WalkthroughBuilder from the controls'
 * context and a HintLayout constrained inside controls_layout. It either creates indicator
 * ImageViews or reuses an existing icon. It then configures the builder and wraps it in a
 * Walkthrough whose id string matches its CompositeCondition and the builder's condition id. Views
 * are looked up with findViewById when a method is called, so the controls must already be
 * inflated.
 */
package com.syvonex.player.ui.tag.walkthrough

import android.graphics.PointF
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import com.syvonex.player.ui.tag.edit.DoubleSeekBarLayout
import com.syvonex.player.ui.tag.edit.EditTagControls
import com.syvonex.player.ui.walkthrough.ConditionSet
import com.syvonex.player.ui.walkthrough.FullscreenCondition
import com.syvonex.walkthrough.HintLayout
import com.syvonex.walkthrough.HorizontalPosition
import com.syvonex.walkthrough.IntPreferenceStore
import com.syvonex.walkthrough.VerticalPosition
import com.syvonex.walkthrough.WalkthroughBuilder
import com.syvonex.walkthrough.condition.CompositeCondition
import com.syvonex.walkthrough.manager.Walkthrough
import syvonex.socialgoal.R

object WalkthroughFactory {

    /**
     * Registers ten conditions. The six counter conditions start at 0, expect 0 and share one
     * counter, while the two Temp conditions start and expect false.
     */
    fun createConditions(counter: IntPreferenceStore): ConditionSet {
        val conditions = ConditionSet()
        conditions.addCondition(TimelineWalkthroughShowedCondition(0, 0, counter))
        conditions.addCondition(TimelineWalkthroughClickedCondition(0, 0, counter))
        conditions.addCondition(OffsetIndicatorMovedTempCondition(false, false))
        conditions.addCondition(ClipFromTagWalkthroughShowedCondition(0, 0, counter))
        conditions.addCondition(ClipFromTagWalkthroughClickedCondition(0, 0, counter))
        conditions.addCondition(OffsetIndicatorWalkthroughShowedCondition(0, 0, counter))
        conditions.addCondition(OffsetIndicatorWalkthroughClickedCondition(0, 0, counter))
        conditions.addCondition(TimelineMovedTempCondition(false, false))
        // Unlike every other entry, this one starts at 0 but expects 4.
        conditions.addCondition(ClipFromTagVisibleCondition(0, 4))
        conditions.addCondition(FullscreenCondition(true, true))

        return conditions
    }

    /**
     * Spotlights the bar_with_limit seek bar with one invisible drag indicator and puts a hint
     * between the play/pause button and the seek bar layout.
     */
    fun createTimelineWalkthrough(tagControls: EditTagControls, doubleSeekBarLayout: DoubleSeekBarLayout): Walkthrough {
        val context = tagControls.context
        val builder = WalkthroughBuilder(context)

        // Indicator layout
        val indicatorLayout = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)

        // Constraining all four edges to bar_with_limit centres the indicator on it. A horizontal
        // bias of 0 then pulls it to the start edge instead of the middle.
        with(indicatorLayout) {
            startToStart = R.id.bar_with_limit
            endToEnd = R.id.bar_with_limit
            topToTop = R.id.bar_with_limit
            horizontalBias = 0f
            bottomToBottom = R.id.bar_with_limit
        }

        // getDimension returns pixels as a float, and toInt truncates them, so 12.7 becomes 12.
        val imagePadding = context.resources.getDimension(R.dimen.padding_walkthrough_image).toInt()
        val indicator: ImageView = ImageView(context).apply {
            setImageResource(R.drawable.drag_both)
            setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
            layoutParams = indicatorLayout
            // The indicator starts hidden and has no id, unlike the two indicators in
            // createOffsetsWalkthrough.
            visibility = View.INVISIBLE
        }

        val hintLayout = HintLayout(context)
        with(ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)) {
            // In ConstraintLayout, 0 is PARENT_ID, so the hint spans the parent horizontally and
            // sits vertically between the bottom of the play/pause button and the bottom of the
            // seek bar layout.
            startToStart = 0
            endToEnd = 0
            topToBottom = R.id.edit_tag_play_pause
            bottomToBottom = doubleSeekBarLayout.id
            hintLayout.layoutParams = this
        }

        with(builder) {
            setDimBackground(true)
            setHintLayout(hintLayout)
            // Both the hint and the indicator are positioned against controls_layout, so this root
            // must contain the views named in the constraints above.
            setRootView(tagControls.findViewById<ConstraintLayout>(R.id.controls_layout))
            setDescription("")
            setCancelable(true)
            setHintView(hintLayout.hint, HorizontalPosition.END, VerticalPosition.BOTTOM, R.id.controls_layout)
            attachIndicator(indicator, HorizontalPosition.CENTER, VerticalPosition.TOP, R.id.controls_layout)

            setTitle(context.getString(R.string.walkthrough_timeline_title))
            // This id, the CompositeCondition name and the Walkthrough id are the same literal and
            // must be changed together.
            setConditionId("TimelineCondition")
            setHintOffset(PointF(0.05f, 0.05f))
            setIndicatorOffset(PointF(0.1f, -0.15f))
        }

        // No child conditions are added here.
        val conditions = CompositeCondition("TimelineCondition")

        return Walkthrough("TimelineCondition", builder, conditions)
    }


    /**
     * Builds a walkthrough with two invisible indicators, one centred on each thumb of the double
     * seek bar, sharing the hint placement used by createTimelineWalkthrough.
     */
    fun createOffsetsWalkthrough(tagControls: EditTagControls, doubleSeekBarLayout: DoubleSeekBarLayout): Walkthrough {
        val context = tagControls.context
        val builder = WalkthroughBuilder(context)

        // Indicator layout
        val imagePadding = context.resources.getDimension(R.dimen.padding_walkthrough_image).toInt()

        val leftIndicatorLayout = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)

        // Four-edge constraints with no bias centre this indicator on left_thumb.
        with(leftIndicatorLayout) {
            startToStart = R.id.left_thumb
            endToEnd = R.id.left_thumb
            topToTop = R.id.left_thumb
            bottomToBottom = R.id.left_thumb
        }

        val leftIndicator = ImageView(context).apply {
            setImageResource(R.drawable.drag_left)
            setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
            layoutParams = leftIndicatorLayout
            visibility = View.INVISIBLE
            // Fixed ids distinguish the two indicators, which are otherwise built the same way
            // except for their drawable and anchor thumb.
            id = R.id.walkthrough_left_indicator
        }

        val rightIndicatorLayout = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)

        // Centres the second indicator on right_thumb in the same way as the left one.
        with(rightIndicatorLayout) {
            startToStart = R.id.right_thumb
            endToEnd = R.id.right_thumb
            topToTop = R.id.right_thumb
            bottomToBottom = R.id.right_thumb
        }

        val rightIndicator = ImageView(context).apply {
            setImageResource(R.drawable.drag_right)
            setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
            layoutParams = rightIndicatorLayout
            visibility = View.INVISIBLE
            id = R.id.walkthrough_right_indicator
        }


        val hintLayout = HintLayout(context)
        with(ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)) {
            startToStart = 0
            endToEnd = 0
            topToBottom = R.id.edit_tag_play_pause
            bottomToBottom = doubleSeekBarLayout.id
            hintLayout.layoutParams = this
        }

        with(builder) {
            setDimBackground(true)
            setHintLayout(hintLayout)
            setRootView(tagControls.findViewById<ConstraintLayout>(R.id.controls_layout))
            setDescription("")
            setCancelable(true)
            setHintView(hintLayout.hint, HorizontalPosition.END, VerticalPosition.BOTTOM, R.id.controls_layout)
            attachIndicator(leftIndicator, HorizontalPosition.CENTER, VerticalPosition.TOP, R.id.controls_layout)
            // Both indicators are attached with the same positions and root, so only their own
            // layout params separate them on screen.
            attachIndicator(rightIndicator, HorizontalPosition.CENTER, VerticalPosition.TOP, R.id.controls_layout)

            setTitle(context.getString(R.string.walkthrough_handles_title))
            setConditionId("OffsetsCondition")
            // Zero offsets here contrast with 0.05/0.05 and 0.1/-0.15 in the timeline walkthrough.
            setHintOffset(PointF(0f, 0f))
            setIndicatorOffset(PointF(0f, 0f))
            // Only this walkthrough turns auto-hide off; the other two keep the builder's own
            // setting.
            setAutoHide(false)
        }

        // Holds the shared id "OffsetsCondition", which matches setConditionId and the Walkthrough
        // id.
        val conditions = CompositeCondition("OffsetsCondition")

        return Walkthrough("OffsetsCondition", builder, conditions)
    }

    /**
     * Points at the existing cut-clip menu icon rather than creating an indicator, with a hint
     * placed between the tag title and the play/pause button.
     */
    fun createClipFromTagWalkthrough(tagControls: EditTagControls): Walkthrough {
        val context = tagControls.context
        val builder = WalkthroughBuilder(context)

        val hintLayout = HintLayout(context)
        with (ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)) {
            startToStart = 0
            endToEnd = 0
            // Constraining the bottom to the top of play/pause and the top to the bottom of
            // edit_tag_title places the hint vertically between those two views.
            bottomToTop = R.id.edit_tag_play_pause
            topToBottom = R.id.edit_tag_title
            hintLayout.layoutParams = this
        }

        with (builder) {
            setDimBackground(true)
            setHintLayout(hintLayout)
            setRootView(tagControls.findViewById<ConstraintLayout>(R.id.controls_layout))
            // Only this walkthrough sets a hint width, and it also gives a description string
            // resource instead of a blank one.
            setHintWidth(92f)
            setHintView(hintLayout.hint, HorizontalPosition.END, VerticalPosition.CENTER, R.id.controls_layout)

            // The indicator is the live menu icon inside tagControls, so it is not created
            // invisible or given new layout params here.
            val saveClipIcon = tagControls.findViewById<ImageView>(R.id.edit_tag_menu_cut_clip)
            builder.attachIndicator(saveClipIcon, HorizontalPosition.CENTER, VerticalPosition.BOTTOM, R.id.controls_layout)
            setTitle(context.getString(R.string.walkthrough_clip_from_tag_title))
            setDescription(context.getString(R.string.walkthrough_clip_from_tag_description))
            setConditionId("SaveClipFromTagCondition")
            setHintOffset(PointF(0.1f, 0.1f))
            // The y offset of 1 is much larger than in the other walkthroughs, where it ranges
            // from -0.15 to 0.1.
            setIndicatorOffset(PointF(-0.05f, 1f))
        }

        // The condition name matches setConditionId and the Walkthrough id,
        // "SaveClipFromTagCondition".
        val conditions = CompositeCondition("SaveClipFromTagCondition")

        return Walkthrough("SaveClipFromTagCondition", builder, conditions)
    }
}
