/*
 * Keeps the selected server environment and its base url in a Settings store and builds request
 * urls from them. setEnvironment and setCustomUrl write the current type and url keys, and
 * setCustomUrl also saves the non-custom type it replaced. currentVersion, getEnvironment(true)
 * and resetEnvironment read that saved type back. Reading currentVersion first runs
 * detectEnvironment, which turns a stored DEFAULT type into a real one from the application's
 * storagePath, so even version and url reads can write to prefs. getUrl appends a path built from
 * the major version, plus the minor version when it is not zero, to the stored url.
 */
package com.syvonex.player.core.api.environment

import android.util.Log
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.player.core.api.Version
import com.syvonex.player.core.util.Settings

/**
 * urls maps each environment type to its base url, and its PRODUCTION entry is the fallback
 * whenever no current url has been stored yet.
 */
open class ApiHelperImpl(
        private val prefs: Settings,
        protected val urls: Map<EnvironmentType, String>
) : ApiHelper {

    companion object {
        private const val TAG = "ApiHelperImpl"
        private const val PREFS_CURRENT_URL = "preference_current_url"
        private const val PREFS_CURRENT_ENVIRONMENT_TYPE = "preference_current_environment_type"
        private const val PREFS_PREVIOUS_ENVIRONMENT_TYPE = "pref_prev_env_type"

        private val PROD_VERSION_MAJOR = 2
        private val PROD_VERSION_MINOR = 0
        private val PROD_VERSION_PATCH = 12
        /**
         * All three version triples are 2.0.12, so getVersion currently returns equal values for
         * every known type.
         */
        private val productionVersion =
                Version(PROD_VERSION_MAJOR, PROD_VERSION_MINOR, PROD_VERSION_PATCH)

        private val DEV_VERSION_MAJOR = 2
        private val DEV_VERSION_MINOR = 0
        private val DEV_VERSION_PATCH = 12
        private val developmentVersion =
                Version(DEV_VERSION_MAJOR, DEV_VERSION_MINOR, DEV_VERSION_PATCH)

        private val STAGE_VERSION_MAJOR = 2
        private val STAGE_VERSION_MINOR = 0
        private val STAGE_VERSION_PATCH = 12
        private val stagingVersion =
                    Version(STAGE_VERSION_MAJOR, STAGE_VERSION_MINOR, STAGE_VERSION_PATCH)

        /**
         * Strips the api prefix from a pagination url
         */
        fun stripApiPrefix(paginationUrl: String): String {
            // The longer prefixes are tested first, so "/api/v2/events?page=2" becomes
            // "events?page=2" rather than "v2/events?page=2". At most one prefix is removed, and
            // input matching none comes back unchanged.
            return paginationUrl.run {
                if (startsWith("/api/v2/")) {
                    substring("/api/v2/".length)
                } else if (startsWith("/api/v1/")) {
                    substring("/api/v1/".length)
                } else if (startsWith("/api/")) {
                    substring("/api/".length)
                } else {
                    paginationUrl
                }
            }
        }
    }

    /**
     * Turns a pagination url from a response into the path the services take with @Url; both
     * directions strip the api prefix.
     */
    object ClipIdEncoder {
        /**
         * encode and decode run the same function, so decode(encode(x)) strips once more only if
         * the remainder again starts with an api prefix.
         */
        @JvmStatic
        fun encode(url: String): String = stripApiPrefix(url)

        @JvmStatic
        fun decode(url: String): String = stripApiPrefix(url)
    }

    /**
     * For 2.0.12 this gives "2", and for 2.1.0 it gives "2.1"; the patch number is never included.
     * Each read goes through currentVersion and so may run detectEnvironment.
     */
    protected val versionNumber: String
        get() {
            val version = currentVersion
            var versionStr = "" + version.major
            if (version.minor != 0) {
                versionStr += "." + version.minor
            }
            return versionStr
        }

    override fun getApiUrl(): String {
        return getUrl(true)
    }

    /**
     * Returns the bare stored base url, without the version path that getUrl adds.
     */
    override fun getCurrentUrl(): String {
        return prefs.getString(PREFS_CURRENT_URL, urls[EnvironmentType.PRODUCTION])
    }

    /**
     * A missing value and any unrecognised stored string both come back as DEFAULT, because parse
     * falls back to DEFAULT.
     */
    override fun getEnvironment(): EnvironmentType {
        return EnvironmentType.parse(prefs.getString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.DEFAULT.toString()))
    }

    /**
     * A custom url has no version of its own, so the version comes from the type saved before
     * switching to custom. If nothing was saved, parse("") gives DEFAULT and getVersion falls back
     * to the production version.
     */
    open val currentVersion: Version
        get() {
            detectEnvironment()
            var envType = getEnvironment()
            if (envType == EnvironmentType.CUSTOM) {
                envType = EnvironmentType.parse(prefs.getStringOrEmpty(PREFS_PREVIOUS_ENVIRONMENT_TYPE))
            }
            return getVersion(envType)
        }

    override fun getVersionString(): String {
        return currentVersion.toString()
    }

    /**
     * Each known type writes both the type key and its url from urls. CUSTOM writes only the type
     * and keeps whatever url is stored. DEFAULT reaches the else branch and writes nothing.
     */
    override fun setEnvironment(environmentType: EnvironmentType) {
        when (environmentType) {
            EnvironmentType.DEVELOPMENT -> {
                prefs.setString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.DEVELOPMENT.toString())
                prefs.setString(PREFS_CURRENT_URL, urls[EnvironmentType.DEVELOPMENT])
            }
            EnvironmentType.STAGING -> {
                prefs.setString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.STAGING.toString())
                prefs.setString(PREFS_CURRENT_URL, urls[EnvironmentType.STAGING])
            }
            EnvironmentType.PRODUCTION -> {
                prefs.setString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.PRODUCTION.toString())
                prefs.setString(PREFS_CURRENT_URL, urls[EnvironmentType.PRODUCTION])
            }
            EnvironmentType.CUSTOM -> {
                prefs.setString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.CUSTOM.toString())
                Log.e(
                        TAG,
                        " Not supported ApiHelper EnvironmentType. environmentType = $environmentType")
            }
            else -> Log.e(
                    TAG,
                    " Not supported ApiHelper EnvironmentType. environmentType = $environmentType")
        }
    }


    override fun setCustomUrl(url: String) {
        // The old type is read before it is overwritten. It is kept as the previous type only when
        // it is non-empty and not already CUSTOM, so repeated custom urls keep the earliest
        // non-custom type.
        val currentTypeString = prefs.getString(PREFS_CURRENT_ENVIRONMENT_TYPE, "")
        prefs.setString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.CUSTOM.toString())
        if (!currentTypeString.isNullOrEmpty() && currentTypeString != EnvironmentType.CUSTOM.toString()) {
            prefs.setString(PREFS_PREVIOUS_ENVIRONMENT_TYPE, currentTypeString)
        }
        prefs.setString(PREFS_CURRENT_URL, url)
    }

    /**
     * The stored url and the version path are joined directly, so the base url must end with "/".
     * With version 2.0.x, withApi gives "api/v2/" and otherwise "v2/".
     */
    override fun getUrl(withApi: Boolean): String {
        return (prefs.getString(PREFS_CURRENT_URL, urls[EnvironmentType.PRODUCTION])
                + if (withApi) "api/v$versionNumber/" else "v$versionNumber/")
    }

    override fun getEnvironment(detectDefault: Boolean): EnvironmentType {
        // With detectDefault false this matches getEnvironment().
        var type = EnvironmentType.parse(prefs.getString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.DEFAULT.toString()))
        if (detectDefault) {
            // A stored CUSTOM is resolved to the saved previous type, and that type is returned
            // without being written.
            if (type == EnvironmentType.CUSTOM) {
                type = EnvironmentType.parse(prefs.getStringOrEmpty(PREFS_PREVIOUS_ENVIRONMENT_TYPE))
            }
            if (type != EnvironmentType.DEFAULT) {
                return type
            } else {
                // This branch is reached when no previous type resolves. It overwrites a stored
                // CUSTOM with DEFAULT so that detectEnvironment acts, and setEnvironment then
                // replaces the custom url with a predefined one.
                prefs.setString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.DEFAULT.toString())
                detectEnvironment()
            }
        }
        // The value is read again because detectEnvironment may just have changed it.
        return EnvironmentType.parse(prefs.getString(PREFS_CURRENT_ENVIRONMENT_TYPE, EnvironmentType.DEFAULT.toString()))
    }

    override fun getVersion(type: EnvironmentType): Version {
        return when (type) {
            EnvironmentType.DEVELOPMENT -> developmentVersion
            EnvironmentType.STAGING -> stagingVersion
            EnvironmentType.PRODUCTION -> productionVersion
            else -> {
                Log.e(TAG, "Undefined environment type; type = $type")
                productionVersion
            }
        }
    }

    override fun resetEnvironment() {
        // The previous-type key is not cleared here. If it was never saved, parse gives DEFAULT,
        // which setEnvironment ignores, so nothing changes.
        val savedEnvironment = prefs.getStringOrEmpty(PREFS_PREVIOUS_ENVIRONMENT_TYPE)
        setEnvironment(EnvironmentType.parse(savedEnvironment))
    }

    override fun detectEnvironment() {
        // Acts only while the stored type is DEFAULT. Once setEnvironment has stored a real type,
        // later calls do nothing.
        if (EnvironmentType.DEFAULT == getEnvironment()) {
            // Any storagePath other than the three listed values selects production.
            val environment = when (SyvonexApplicationCore.getInstance().storagePath) {
                "PROD" -> EnvironmentType.PRODUCTION
                "DEV" -> EnvironmentType.DEVELOPMENT
                "STAGE" -> EnvironmentType.STAGING
                else -> EnvironmentType.PRODUCTION
            }
            setEnvironment(environment)
        }
    }
}
