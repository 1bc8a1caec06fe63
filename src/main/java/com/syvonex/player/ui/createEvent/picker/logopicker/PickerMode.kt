/*
 * Two logo generator steps: choose a background color, then a symbol image.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

enum class PickerMode constructor(private val value: Int) {
    SELECT_COLOR(0),
    SELECT_IMAGE(1)
}
