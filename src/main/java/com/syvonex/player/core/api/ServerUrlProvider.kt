/*
 * Supplies server URLs for the environment fixed at construction and reads them from the
 * superclass's URL map.
 */
package com.syvonex.player.core.api

import android.util.Log
import com.syvonex.player.core.api.environment.ApiHelperImpl
import com.syvonex.player.core.api.environment.EnvironmentType
import com.syvonex.player.core.util.Settings

class ServerUrlProvider(
    prefs: Settings,
    private val currentServerType: EnvironmentType,
    urls: Map<EnvironmentType, String>
) : ApiHelperImpl(prefs, urls) {

    override fun getEnvironment(): EnvironmentType = currentServerType

    override fun getCurrentUrl(): String = resolveUrl()

    /**
     * The base URL is joined directly to the versioned segment, so the stored base needs its own
     * trailing slash. With versionNumber 2, isLocal true appends "api/v2/" and false appends
     * "v2/".
     */
    override fun getUrl(isLocal: Boolean): String =
        "${resolveUrl()}${if (isLocal) "api/v" + versionNumber + "/" else "v" + versionNumber + "/"}"

    /**
     * Each !! throws if the map lacks that environment's entry. An unrecognized type is logged and
     * falls back to the production URL.
     */
    private fun resolveUrl(): String = when (getEnvironment()) {
        EnvironmentType.DEVELOPMENT -> urls[EnvironmentType.DEVELOPMENT]!!
        EnvironmentType.STAGING -> urls[EnvironmentType.STAGING]!!
        EnvironmentType.PRODUCTION -> urls[EnvironmentType.PRODUCTION]!!
        else -> {
            Log.e(TAG, " Undefined environment Type")
            urls[EnvironmentType.PRODUCTION]!!
        }
    }

    companion object {
        private val TAG = ServerUrlProvider::class.java.simpleName
    }
}
