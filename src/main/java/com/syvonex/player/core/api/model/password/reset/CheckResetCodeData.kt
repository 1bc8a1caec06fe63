/*
 * Request body holding only the password reset code to be checked.
 */
package com.syvonex.player.core.api.model.password.reset

class CheckResetCodeData(
        val code: String
)
