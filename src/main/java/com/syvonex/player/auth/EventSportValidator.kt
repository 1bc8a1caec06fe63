/*
 * Reports whether an event exists and has a sport type other than UNDEFINED; a null event gives
 * false.
 */
package com.syvonex.player.auth

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.SportType

object EventSportValidator {
    fun hasDefinedSportType(event: Event?): Boolean =
        event != null && event.sportType != SportType.UNDEFINED
}
