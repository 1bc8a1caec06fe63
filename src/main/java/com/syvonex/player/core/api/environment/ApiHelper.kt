package com.syvonex.player.core.api.environment

import com.syvonex.player.core.api.Version

/**
 * This class is used to manage host url environment, current environment type, current versions.
 */
interface ApiHelper {

    /**
     * Get url with or without the api path
     */
    fun getUrl(withApi: Boolean): String

    /**
     * Get current url
     */
    fun getCurrentUrl(): String

    /**
     * Set environment type
     * Example: EnvironmentType.PRODUCTION
     */
    fun setEnvironment(environmentType: EnvironmentType)

    /**
     * Set custom url, not from the predefined list
     * Example: http://different-url/
     */
    fun setCustomUrl(url: String)

    /**
     * Get environment type parsed
     * Example: EnvironmentType.PRODUCTION
     */
    fun getEnvironment(): EnvironmentType

    /**
     * Get environment type parsed if there is an option
     * Example: EnvironmentType.PRODUCTION
     */
    fun getEnvironment(detectDefault: Boolean): EnvironmentType

    /**
     * Get version of the given environment
     * Example: Version(major = 2, minor = 0, patch = 12)
     */
    fun getVersion(type: EnvironmentType): Version

    /**
     * Api host url
     */
    fun getApiUrl(): String

    /**
     * Current version as string
     */
    fun getVersionString(): String

    /**
     * Resets environment to saved previous
     */
    fun resetEnvironment()

    /**
     * Detects environment if not set and will set it
     */
    fun detectEnvironment()
}
