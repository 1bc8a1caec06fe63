package com.syvonex.player.core.api.model.user

/**
 * Request body part naming the push token and the device model; Gson uses the field names as keys.
 */
class DeviceToken(
        val token: String,
        val model: String
)
