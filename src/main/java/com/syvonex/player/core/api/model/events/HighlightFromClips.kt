package com.syvonex.player.core.api.model.events

/**
 * Immutable model for a highlight made from a list of clip ids, with a nullable name.
 */
data class HighlightFromClips(
    val name: String?,
    val useMusic: Boolean,
    val clipIds: List<String>,
    val clipType: String,
    val clipSource: String
)
