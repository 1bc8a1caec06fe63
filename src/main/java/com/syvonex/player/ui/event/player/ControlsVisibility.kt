/*
 * Lists four visibility states for the player controls; the enum has no logic.
 */
package com.syvonex.player.ui.event.player

enum class ControlsVisibility {
    VISIBLE,
    HIDDEN,
    HIDING,
    APPEARING,
}
