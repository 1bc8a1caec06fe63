/*
 * Callback contract for receiving a named event with its JSON payload and its Event model.
 */
package com.syvonex.player.ui.event

import com.syvonex.player.core.presentation.model.Event

import org.json.JSONObject

interface EventListener {
    fun onEvent(name: String, data: JSONObject, event: Event)
}
