/*
 * Carries the id of an updated clip; as a data class, two events are equal when their clipId
 * values match.
 */
package com.syvonex.player.event

data class ClipUpdatedEvent(val clipId: String)
