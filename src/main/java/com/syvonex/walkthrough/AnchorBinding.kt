/*
 * Computes a point on a view, given as fractions of its measured size, in the coordinates of an
 * ancestor whose id is parentId. anchorPoint sums left and top offsets up the parent chain, then
 * adds each fraction times the measured width or height. Equality and hashing use all four
 * constructor values.
 */
package com.syvonex.walkthrough

import android.graphics.PointF
import android.view.View

class AnchorBinding(
    val view: View,
    private val horizontal: HorizontalPosition,
    private val vertical: VerticalPosition,
    private val parentId: Int
) {

    //region Public API

    val anchorPoint: PointF
        get() {
            // The sum includes the ancestor's own left: a view at left 10 inside that ancestor at
            // left 20 gives 30.
            val left = computeLeft(view, parentId)
            val top = computeTop(view, parentId)
            return PointF(
                left + horizontal.fraction * view.measuredWidth,
                top + vertical.fraction * view.measuredHeight
            )
        }

    //endregion

    //region Helper methods

    private tailrec fun computeLeft(view: View, untilParentId: Int): Int =
        if (view.id == untilParentId) view.left
        else view.left + computeLeft((view.parent as View), untilParentId)

    /**
     * Walks up until a view with id parentId; a parent that is not a View makes the cast throw.
     */
    private tailrec fun computeTop(view: View, untilParentId: Int): Int =
        if (view.id == untilParentId) view.top
        else view.top + computeTop((view.parent as View), untilParentId)

    //endregion

    //region Data class hacks

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AnchorBinding) return false

        return view == other.view &&
                horizontal == other.horizontal &&
                vertical == other.vertical &&
                parentId == other.parentId
    }

    override fun hashCode(): Int {
        var result = view.hashCode()
        result = 31 * result + horizontal.hashCode()
        result = 31 * result + vertical.hashCode()
        result = 31 * result + parentId
        return result
    }

    override fun toString(): String =
        "Binding(view=$view, horizontal=$horizontal, vertical=$vertical, parentId=$parentId)"

    //endregion
}
