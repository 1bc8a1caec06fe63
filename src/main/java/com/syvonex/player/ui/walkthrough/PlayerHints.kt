/*
 * Sets up the player walkthroughs. buildConditions fills a fresh ConditionSet with six starting
 * conditions, two of which count through the given IntPreferenceStore. buildAddTagHint and
 * buildClipHint each wrap a new HintLayout in a WalkthroughBuilder. They root it in the
 * PlayerControls CONTROLS view and aim it at one button. The two builders differ only in the
 * hint's vertical constraints, the target button, the strings and the condition id. Both read
 * views from PlayerControls, so those views must already exist when they are called.
 */
package com.syvonex.player.ui.walkthrough

import android.graphics.PointF
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.player.PlayerControls
import com.syvonex.walkthrough.HintLayout
import com.syvonex.walkthrough.HorizontalPosition
import com.syvonex.walkthrough.IntPreferenceStore
import com.syvonex.walkthrough.VerticalPosition
import com.syvonex.walkthrough.WalkthroughBuilder
import com.syvonex.walkthrough.condition.CompositeCondition
import com.syvonex.walkthrough.manager.Walkthrough
import syvonex.socialgoal.R

object PlayerHints {
    /**
     * Only TagClickedCondition and ClipClickedCondition receive the counter store; the rest hold
     * plain starting values.
     */
    fun buildConditions(counter: IntPreferenceStore): ConditionSet {
        val conditions = ConditionSet()
        // Constructor arguments are expected value then current value, so this one expects false
        // and starts at true.
        conditions.addCondition(FullscreenCondition(false, true))
        // The tag count starts at 0 against an expected value of -1.
        conditions.addCondition(TagCountCondition(-1, 0))
        conditions.addCondition(AddTagVisibleCondition(0, 0))
        conditions.addCondition(TagClickedCondition(0, 0, counter))
        conditions.addCondition(ClipClickedCondition(0, 0, counter))
        // The expected value is View.GONE, while the starting value 0 equals View.VISIBLE.
        conditions.addCondition(ClipVisibleCondition(View.GONE, 0))

        return conditions
    }

    /**
     * The hint is centered horizontally by constraining both start and end to the parent.
     * Vertically it sits between the bottom of play_pause and the parent's bottom. The literal
     * TagCondition goes to setConditionId, to the Walkthrough and to its CompositeCondition alike.
     */
    fun buildAddTagHint(controls: PlayerControls, playMode: StreamType): Walkthrough {
        val context = controls.context
        val builderHint = WalkthroughBuilder(context)
        val hint = HintLayout(context)

        val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToBottom = R.id.play_pause
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        hint.layoutParams = params

        //root view
        val controlsView = controls.getView(PlayerControls.ControlType.CONTROLS) as ViewGroup
        // The line above casts the CONTROLS view to ViewGroup, which throws if that view is null
        // or is not a ViewGroup.
        builderHint.setCancelable(true)

        // The ADD_TAG view is taken with !!, so a missing button throws NullPointerException. Hint
        // and target both reference R.id.playback_controls and get mirrored horizontal offsets of
        // +0.15 and -0.15.
        builderHint
            //hint
            .setHintLayout(hint)

            //controls container
            .setRootView(controlsView)
            .setHintView(hint.hint, HorizontalPosition.END, VerticalPosition.CENTER, R.id.playback_controls)

            //add tag button
            .setTargetView(controls.getView(PlayerControls.ControlType.ADD_TAG)!!,
                HorizontalPosition.START, VerticalPosition.CENTER, R.id.playback_controls)

            .setTitle(context.getString(when (playMode) {
                // PANORAMIC picks the panoramic title, and every other StreamType falls through to
                // the HD title.
                StreamType.PANORAMIC -> R.string.walkthrough_add_tag_title_pano
                else -> R.string.walkthrough_add_tag_title_hd
            }))
            .setDescription(context.getString(R.string.walkthrough_add_tag_description))
            .setConditionId("TagCondition")
            .setHintOffset(PointF(0.15f, 0.0f))
            .setTargetOffset(PointF(-0.15f, 0.0f))

        //return walkthrough
        return Walkthrough("TagCondition", builderHint, CompositeCondition("TagCondition"))
    }

    /**
     * Follows the same steps as buildAddTagHint, except that the hint sits between the bottom of
     * R.id.name and the top of play_pause. The target is the CUT_CLIP view, and the id shared by
     * builder, Walkthrough and CompositeCondition is ClipsCondition.
     */
    fun buildClipHint(controls: PlayerControls, playMode: StreamType): Walkthrough {
        val context = controls.context
        val builderHint = WalkthroughBuilder(context)
        val hint = HintLayout(context)

        val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToBottom = R.id.name
        params.bottomToTop = R.id.play_pause
        hint.layoutParams = params

        //root view
        val controlsView = controls.getView(PlayerControls.ControlType.CONTROLS) as ViewGroup
        // As in buildAddTagHint, the CONTROLS cast and the !! on CUT_CLIP throw if either view is
        // missing or of the wrong type.
        builderHint.setCancelable(true)

        builderHint
                //hint
                .setHintLayout(hint)

                //controls container
                .setRootView(controlsView)
                .setHintView(hint.hint, HorizontalPosition.END, VerticalPosition.CENTER, R.id.playback_controls)

                //clip button
                .setTargetView(controls.getView(PlayerControls.ControlType.CUT_CLIP)!!,
                        HorizontalPosition.START, VerticalPosition.CENTER, R.id.playback_controls)

                .setTitle(context.getString(when (playMode) {
                    // All non-panoramic stream types use the HD clip title.
                    StreamType.PANORAMIC -> R.string.walkthrough_clip_title_pano
                    else -> R.string.walkthrough_clip_title_hd
                }))
                .setDescription(context.getString(R.string.walkthrough_clip_description))
                .setConditionId("ClipsCondition")
                .setHintOffset(PointF(0.15f, 0.0f))
                .setTargetOffset(PointF(-0.15f, 0.0f))

        //return walkthrough
        return Walkthrough("ClipsCondition", builderHint, CompositeCondition("ClipsCondition"))
    }
}
