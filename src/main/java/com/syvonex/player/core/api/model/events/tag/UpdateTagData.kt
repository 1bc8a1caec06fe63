package com.syvonex.player.core.api.model.events.tag

/**
 * PATCH body for a tag: only the type key and the three times; Gson uses the field names as keys.
 */
class UpdateTagData(
    val type: String?,
    val time: Int,
    val startTime: Int?,
    val endTime: Int?
)
