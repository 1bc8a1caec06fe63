/*
 * Sets up the share walkthrough for the edit-clip controls. buildConditions registers three
 * conditions, one of which counts share clicks through the given store. buildShareHint places a
 * HintLayout near the top of a RelativeLayout-based layout with its divider hidden. It roots the
 * hint in the EditClipControls CONTROLS view and points it at the share button.
 */
package com.syvonex.player.ui.walkthrough

import android.content.res.Resources
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.syvonex.player.ui.event.editclipdialog.EditClipControls
import com.syvonex.walkthrough.HintLayout
import com.syvonex.walkthrough.HorizontalPosition
import com.syvonex.walkthrough.IntPreferenceStore
import com.syvonex.walkthrough.VerticalPosition
import com.syvonex.walkthrough.WalkthroughBuilder
import com.syvonex.walkthrough.condition.CompositeCondition
import com.syvonex.walkthrough.manager.Walkthrough
import syvonex.socialgoal.R

object ShareHints {
    /**
     * Each call returns a new set, and conditions with the same key would replace one another.
     */
    fun buildConditions(counter: IntPreferenceStore): ConditionSet {
        val conditions = ConditionSet()
        conditions.addCondition(FullscreenCondition(false, true))
        conditions.addCondition(ShareButtonClickedCondition(0, 0, counter))
        // This expects View.GONE for the share button, starting from 0, which is View.VISIBLE.
        conditions.addCondition(ShareButtonVisibleCondition(View.GONE, 0))

        return conditions
    }

    fun buildShareHint(controls: EditClipControls): Walkthrough {
        val context = controls.context
        val builderHint = WalkthroughBuilder(context)
        val hint = HintLayout(context)

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        // 90 is multiplied by the system display density to give pixels; for example, density 2.0
        // gives a 180 px top margin.
        params.topMargin = (90 * Resources.getSystem().displayMetrics.density).toInt()
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        hint.divider.visibility = View.GONE //division line is not needed
        hint.layoutParams = params

        //root view
        val controlsView = controls.getItemView(EditClipControls.ViewType.CONTROLS) as ViewGroup
        // The CONTROLS view is cast to ViewGroup and SHARE_BUTTON is taken with !!, so either view
        // being missing throws while building.
        builderHint.setCancelable(true)

        // The target is anchored center-bottom with offset (-0.035, 1.35), unlike the start-center
        // anchor of the player hints. The id ShareCondition is repeated for the builder, the
        // Walkthrough and the CompositeCondition.
        builderHint
            //hint
            .setHintLayout(hint)

            //controls container
            .setRootView(controlsView)
            .setHintView(hint.hint, HorizontalPosition.END, VerticalPosition.CENTER, R.id.root_constraint_layout)

            //share button
            .setTargetView(controls.getItemView(EditClipControls.ViewType.SHARE_BUTTON)!!,
                HorizontalPosition.CENTER, VerticalPosition.BOTTOM, R.id.root_constraint_layout)

            .setTitle(context.getString(R.string.walkthrough_share_your_clip))
            .setDescription("")
            .setConditionId("ShareCondition")
            .setHintOffset(PointF(0.15f, 0.0f))
            .setTargetOffset(PointF(-0.035f, 1.35f))

        //return walkthrough
        return Walkthrough("ShareCondition", builderHint, CompositeCondition("ShareCondition"))
    }
}
