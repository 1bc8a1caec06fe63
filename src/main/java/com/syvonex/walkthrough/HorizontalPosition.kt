/*
 * Horizontal anchor as a fraction of width: START 0, CENTER 0.5, END 1.
 */
package com.syvonex.walkthrough

enum class HorizontalPosition(val fraction: Float) {
    START(0f), END(1f), CENTER(0.5f)
}
