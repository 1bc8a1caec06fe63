/*
 * Lists four exit states for the player; the enum carries no data.
 */
package com.syvonex.player.ui.event.player

enum class PlayerExitState {
    ERROR,
    FINISHED,
    CLOSED,
    HIDDEN,
}
