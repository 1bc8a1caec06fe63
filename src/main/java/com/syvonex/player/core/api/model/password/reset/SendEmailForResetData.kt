/*
 * Request body naming the email address the reset code is sent to.
 */
package com.syvonex.player.core.api.model.password.reset

class SendEmailForResetData(
        val email: String
)
