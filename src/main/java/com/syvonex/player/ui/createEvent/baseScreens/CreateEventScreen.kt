package com.syvonex.player.ui.createEvent.baseScreens

import android.content.Context

/**
 * One step screen of CreateEventActivity. The activity keeps the registered screens and rebinds
 * those whose step is shown next.
 */
interface CreateEventScreen {

    /**
     * True when this screen is the page of the given step index (0 sport, 1 type, 2 details).
     */
    fun isCurrentStep(step: Int): Boolean

    /**
     * Refreshes the screen from the shared event data.
     */
    fun bindContext(context: Context)
}
