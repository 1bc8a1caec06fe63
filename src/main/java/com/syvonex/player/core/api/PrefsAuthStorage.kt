/*
 * Keeps the access token and one archived earlier token in shared preferences, and adds the
 * "Bearer " prefix when the current token is read. Each write or clear of the current token first
 * copies the current one into the archive slot. The archive therefore holds the token that was
 * current just before the last change.
 */
package com.syvonex.player.core.api

import com.syvonex.player.core.util.SharedPrefsSettings
import com.syvonex.player.core.util.ValidationUtils

class PrefsAuthStorage(private val prefs: SharedPrefsSettings) : AuthStorage {

    override fun getAccessToken(): String? {
        val token = prefs.getStringOrEmpty("extra_access_token ")
        return if (ValidationUtils.isNotBlank(token)) {
            val result = "Bearer $token"
            if (debugWrong) "${result}wrong" else result
        } else {
            null
        }
    }

    override fun setAccessToken(token: String?) {
        archiveAccessToken()
        prefs.setString("extra_access_token ", token)
    }

    override fun getPreviousAccessToken(): String? {
        val token = prefs.getStringOrEmpty("extra_previous_access_token ")
        return if (ValidationUtils.isNotBlank(token)) token else null
    }

    override fun setPreviousAccessToken(token: String?) {
        prefs.setString("extra_previous_access_token ", token)
    }

    override fun clearAccessToken() {
        // Archives the current token before wiping it
        archiveAccessToken()
        prefs.setString("extra_access_token ", "")
    }

    /**
     * Reads through getAccessToken, so the archived value carries the "Bearer " prefix, and also
     * the "wrong" suffix while the debug flag is on. A blank current token leaves the archive
     * unchanged.
     */
    private fun archiveAccessToken() {
        val current = getAccessToken()
        if (ValidationUtils.isNotBlank(current)) {
            setPreviousAccessToken(current)
        }
    }

    companion object {
        // When set, the returned access token is deliberately made invalid
        private var debugWrong = false

        fun setDebugWrong(value: Boolean) {
            debugWrong = value
        }

        fun isDebugWrong(): Boolean = debugWrong
    }
}
