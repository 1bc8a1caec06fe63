package com.syvonex.player.core.api.model.user

/**
 * Request body for changing the user's picture; picture stays null until set.
 */
class UpdatePictureData {
    var picture: String? = null
}
