package com.syvonex.player.ui.event.pre_roll

/**
 * States of the pre-roll video that PreRollPlayer reports to its listener.
 */
enum class PreRollState {
    ERROR,
    STARTING,
    STARTED,
    STOPPED,
    ENDED,
}
