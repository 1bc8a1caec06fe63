package com.syvonex.player.core.api.model.events

/**
 * Request body for renaming a cut clip; Gson writes name under its own field name.
 */
class UpdateCutClipData(
    val name: String?
)
