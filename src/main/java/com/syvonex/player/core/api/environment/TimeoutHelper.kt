/*
 * Records per-label times and reports whether the record for a label has gone stale.
 */
package com.syvonex.player.core.api.environment

import com.syvonex.player.core.presentation.model.EventLabel

interface TimeoutHelper {

    fun recordTime(label: EventLabel)

    fun resetTime(label: EventLabel)

    fun resetTime(labels: List<EventLabel>)

    fun isTimedOut(label: EventLabel): Boolean
}
