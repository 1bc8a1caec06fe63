/*
 * Pairs a hint popup made by the builder with a composite condition under an id. The popup is
 * created on the first show and reused afterwards. Showing and hiding also switch the anchor views
 * between visible and invisible. The manager reads the show and hide listeners to send notices
 * around these changes.
 */
package com.syvonex.walkthrough.manager

import android.view.View
import com.syvonex.walkthrough.WalkthroughBuilder
import com.syvonex.walkthrough.WalkthroughHint
import com.syvonex.walkthrough.condition.CompositeCondition

/**
 * The Tip instance to be shown when its condition is satisfied.
 *
 * @param[id] Id of the tip. It must be unique.
 */
open class Walkthrough(val id: String,
                       val builder: WalkthroughBuilder,
                       walkthroughCondition: CompositeCondition
) {
    val condition: CompositeCondition = walkthroughCondition
    private var popup: WalkthroughHint? = null
    /**
     * Set to true on show and never reset by hide, so isShown stays true after hiding.
     */
    private var shown = false
    private var showListener: ((String)->Unit)? = null
    private var hideListener: ((String, String)->Unit)? = null
    private var nextListener: ((String)->Unit)? = null
    private var previousListener: ((String?)->Unit)? = null

    fun isShown(): Boolean {
        return shown
    }

    fun setShowListener(doIt: ((String)->Unit)?) {
        showListener = doIt
    }

    fun setHideListener(doIt: ((String, String)->Unit)?) {
        hideListener = doIt
    }

    fun getHideListener(): ((String, String) -> Unit)? = hideListener


    fun getShowListener(): ((String)->Unit)? = showListener

    fun setPreviousListener(doIt: ((String?) -> Unit)?) {
        previousListener = doIt
    }

    fun getPopup() = popup

    open fun show() {
        if (popup == null) {
            // Build lazy
            val builtPopup = builder.hint
            // These are copied only when the popup is first built, so listeners set later never
            // reach an existing popup.
            builtPopup.dismissListener = nextListener
            builtPopup.clickListener = previousListener
            popup = builtPopup
        }
        // Show to user
        shown = true
        popup?.show()
        // Show related view
        if (builder.hasAnchors) {
            for (anchorRec in builder.anchors) {
                anchorRec.view.visibility = View.VISIBLE
            }
        }
    }

    open fun hide() {
        popup?.dismiss()
        // Hide related view
        if (builder.hasAnchors) {
            for (anchorRec in builder.anchors) {
                anchorRec.view.visibility = View.INVISIBLE
            }
        }
    }

    fun removeViews() {
        // Removes the primary view and any secondary view from the builder's parent. Without a
        // parent, nothing is removed.
        builder.parent?.removeView(builder.view as View)
        if (builder.secondaryView != null) {
            builder.parent?.removeView(builder.secondaryView as View)
        }
    }

    override fun toString(): String {
        return "Id: $id. Conditions: $condition. Result: ${condition.isSatisfied}"
    }

}
