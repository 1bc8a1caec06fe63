package com.syvonex.walkthrough

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup

/**
 * Collects the views of one hint and, on the first read of [hint], adds them to the parent and
 * draws a [BezierArrow] from the hint view to its target (or first indicator).
 */
class WalkthroughBuilder(private val context: Context) {

    private var hintLayout: HintLayout? = null
    private var hintBinding: AnchorBinding? = null
    private var targetBinding: AnchorBinding? = null
    private var title: String = ""
    private var description: String = ""
    private var walkthroughId: String = ""
    private var cancelable = false
    private var dimBackground = false
    private var hintOffset = PointF()
    private var targetOffset = PointF()
    private var indicatorOffset = PointF()
    private var autoHide = true
    private var hintWidthPercent: Float? = null
    private var builtHint: WalkthroughHint? = null

    /** Indicator views, shown with the hint and hidden with it. */
    val anchors = ArrayList<AnchorBinding>()

    val hasAnchors: Boolean
        get() = anchors.isNotEmpty()

    var parent: ViewGroup? = null
        private set

    /** The hint layout, once built. */
    val view: View?
        get() = builtHint?.layout

    /** The arrow, once built. */
    val secondaryView: View?
        get() = builtHint?.arrow

    val hint: WalkthroughHint
        get() = builtHint ?: build().also { builtHint = it }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setDimBackground(dim: Boolean) = apply { dimBackground = dim }

    fun setHintLayout(layout: HintLayout) = apply { hintLayout = layout }

    fun setRootView(root: ViewGroup) = apply { parent = root }

    fun setHintView(view: View, horizontal: HorizontalPosition, vertical: VerticalPosition, parentId: Int) =
            apply { hintBinding = AnchorBinding(view, horizontal, vertical, parentId) }

    fun setTargetView(view: View, horizontal: HorizontalPosition, vertical: VerticalPosition, parentId: Int) =
            apply { targetBinding = AnchorBinding(view, horizontal, vertical, parentId) }

    fun attachIndicator(view: View, horizontal: HorizontalPosition, vertical: VerticalPosition, parentId: Int) =
            apply { anchors.add(AnchorBinding(view, horizontal, vertical, parentId)) }

    fun setTitle(title: String) = apply { this.title = title }

    fun setDescription(description: String) = apply { this.description = description }

    fun setConditionId(id: String) = apply { walkthroughId = id }

    /** Offsets are fractions of the parent's width and height. */
    fun setHintOffset(offset: PointF) = apply { hintOffset = offset }

    fun setTargetOffset(offset: PointF) = apply { targetOffset = offset }

    fun setIndicatorOffset(offset: PointF) = apply { indicatorOffset = offset }

    /** On by default: a tap on the hint hides it, besides being reported to the click listener. */
    fun setAutoHide(autoHide: Boolean) = apply { this.autoHide = autoHide }

    /**
     * Width of the hint layout in percent of the space between its start and end constraints.
     * Applies only when the hint layout has ConstraintLayout params.
     */
    fun setHintWidth(percent: Float) = apply { hintWidthPercent = percent }

    private fun build(): WalkthroughHint {
        val root = parent ?: throw IllegalStateException("No root view for walkthrough $walkthroughId")
        val layout = hintLayout
        layout?.hint?.text = title
        layout?.description?.text = description
        layout?.visibility = View.GONE
        hintWidthPercent?.let { percent ->
            (layout?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
                matchConstraintPercentWidth = percent / 100f
            }
        }
        layout?.let { root.addView(it) }
        anchors.forEach { if (it.view.parent == null) root.addView(it.view) }

        val from = hintBinding
        val (to, toOffset) = targetBinding?.let { it to targetOffset }
                ?: anchors.firstOrNull()?.let { it to indicatorOffset } ?: (null to PointF())
        var arrow: BezierArrow? = null
        if (from != null && to != null) {
            arrow = BezierArrow(context)
            arrow.visibility = View.GONE
            if (dimBackground) arrow.setBackgroundColor(Color.argb(0x99, 0, 0, 0))
            root.addView(arrow, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            val drawnArrow = arrow
            // Anchor points are known only after layout.
            root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val start = from.anchorPoint
                val end = to.anchorPoint
                drawnArrow.setStart(start.x + hintOffset.x * root.width, start.y + hintOffset.y * root.height)
                drawnArrow.setEnd(end.x + toOffset.x * root.width, end.y + toOffset.y * root.height)
                drawnArrow.invalidate()
            }
        }
        val built = WalkthroughHint(arrow, layout, walkthroughId, true)
        if (cancelable) arrow?.setOnClickListener { built.dismiss() }
        if (autoHide) {
            layout?.setOnClickListener {
                built.clickListener?.invoke(walkthroughId)
                built.dismiss()
            }
        }
        return built
    }
}
