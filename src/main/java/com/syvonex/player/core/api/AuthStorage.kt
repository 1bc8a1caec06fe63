package com.syvonex.player.core.api

/**
 * Holds the current access token and one archived previous token. Implementations archive the
 * current token before replacing or clearing it.
 */
interface AuthStorage {

    /** Returns the current access token, including the "Bearer " prefix. */
    fun getAccessToken(): String?

    /** Stores [token] as the new current access token (previous token is archived). */
    fun setAccessToken(token: String?)

    /** Returns the archived previous access token, or null if absent. */
    fun getPreviousAccessToken(): String?

    /** Stores [token] as the archived previous access token. */
    fun setPreviousAccessToken(token: String?)

    /** Clears the current access token, archiving it first. */
    fun clearAccessToken()
}
