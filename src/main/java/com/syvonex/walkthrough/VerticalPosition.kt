/*
 * Vertical anchor as a fraction of height: TOP 0, CENTER 0.5, BOTTOM 1.
 */
package com.syvonex.walkthrough

enum class VerticalPosition(val fraction: Float) {
    TOP(0f), BOTTOM(1f), CENTER(0.5f)
}
