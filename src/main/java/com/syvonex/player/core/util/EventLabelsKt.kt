/*
 * Serializes remote labels into one comma-separated server string.
 */
package com.syvonex.player.core.util

import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper

/**
 * No remote labels yields null, not an empty string.
 */
fun List<EventLabel>.joinRemoteLabels(): String? =
        filter { it.isRemote }.joinToString(separator = ",") { PersonalClipMapper.serverValue(it) }.ifEmpty { null }
