package com.syvonex.player.ui

import android.content.Context
import com.syvonex.player.core.api.environment.EnvironmentType
import com.syvonex.player.ui.splash.SplashAnimationFactory

/**
 * Per-build auth switches. getLabel returns an empty string, never null, when there is no label.
 * The help and terms URL getters return null to mean "no link". getLabelsByKey maps each
 * EnvironmentType to its own label. createSplashScreen takes an optional label, so implementations
 * must handle null.
 */
interface AuthConfig {

    /**
     * Provides the label.
     *
     * @param context The context.
     * @return A string label or an empty string if not applicable.
     */
    fun getLabel(context: Context): String

    /**
     * Provides a map associating environment types with their labels.
     *
     * @return A map with EnvironmentType keys and string labels.
     */
    fun getLabelsByKey(): Map<EnvironmentType, String>

    /**
     * Determines if social login is enabled.
     *
     * @return `true` if social login is enabled, `false` otherwise.
     */
    fun isSocialLoginEnabled(): Boolean

    /**
     * Determines if guest access is allowed.
     *
     * @return `true` if guest access is allowed, `false` otherwise.
     */
    fun isGuestAllowed(): Boolean

    /**
     * Determines if the registration feature is enabled.
     *
     * @return `true` if registration is enabled, `false` otherwise.
     */
    fun isRegistrationEnabled(): Boolean

    /**
     * Determines if the password reset feature is enabled.
     *
     * @return `true` if password reset is enabled, `false` otherwise.
     */
    fun isPasswordResetEnabled(): Boolean

    /**
     * Provides the URL for help, if available.
     *
     * @return A URL string for help or `null` if not provided.
     */
    fun getHelpUrl(): String?

    /**
     * Provides the URL for the terms, if available.
     *
     * @return A URL string for terms or `null` if not provided.
     */
    fun getTermsUrl(): String?

    /**
     * Determines if analytics tracking is enabled.
     *
     * @return `true` if analytics are enabled, `false` otherwise.
     */
    fun isAnalyticsEnabled(): Boolean

    /**
     * Provides the splash screen animation factory.
     *
     * @param context The context.
     * @param label Optional label.
     * @return A [SplashAnimationFactory].
     */
    fun createSplashScreen(context: Context, label: String?): SplashAnimationFactory
}
