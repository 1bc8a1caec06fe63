/*
 * Holds the ranges and current value that set up a seek bar segment, and on construction either
 * forces them into a consistent nesting or rejects them. With tolerate set, ranges are narrowed
 * and values clamped; otherwise each rule is checked and a broken one throws
 * IllegalStateException.
 */
package com.syvonex.player.ui.tag.edit

data class Constraints(
    val allowedRange: Range,
    val totalRange: Range,
    val selectedRange: Range,
    var current: Int,
    var visibleRange: Range,
    var minRange: Int = 0,
    val tolerate: Boolean = false,
    val multiplier: Float = 1F) {

    companion object {
        /**
         * All ranges are Range.default() and tolerate is false, so the checks run on them.
         */
        val default = Constraints(Range.default(), Range.default(), Range.default(), 0, Range.default())
    }

    init {
        if (tolerate) {
            visibleRange.intersectWith(totalRange)
            allowedRange.intersectWith(totalRange)
            // Runs after allowedRange was narrowed, so selectedRange also ends up inside
            // totalRange.
            selectedRange.intersectWith(allowedRange)
            current = selectedRange.clampInt(current)
            minRange = minOf(minRange, selectedRange.length)
        } else {
            check(totalRange.containsRange(allowedRange)) { "Total range ${totalRange}should be equal to or bigger than allowed range: $allowedRange" }
            check(allowedRange.containsRange(selectedRange)) { "Allowed range:${allowedRange} should be equal to or bigger than selected range: $selectedRange" }
            check(totalRange.containsRange(visibleRange)) { "Total range:${totalRange} should be equal to or bigger than visible range:${visibleRange}" }
            check(selectedRange.contains(current)) { "Selected range ${selectedRange} should contains current value: $current" }
            check(minRange <= selectedRange.length) { "MinRange: $minRange is bigger that width of selected area"}
        }
    }
}
