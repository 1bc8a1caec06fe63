/*
 * Fixed-value auth configuration built on AppConfig: every flag is a constant, the label is empty,
 * and the help and terms URLs are null. Guest access is the only overridden flag that returns
 * false.
 */
package com.syvonex.player.ui

import android.content.Context
import com.syvonex.player.b.AppConfig
import com.syvonex.player.ui.splash.SplashAnimationFactory

class LocalAuthConfig : AppConfig() {

    fun getAuthPath(): String {
        return "auth/local"
    }

    fun isOfflineModeEnabled(): Boolean {
        return true
    }

    /**
     * The attempt argument is ignored, so any attempt returns 4.
     */
    fun getRetryCount(attempt: Int): Int {
        return 4
    }

    override fun getLabel(context: Context): String {
        return ""
    }

    fun isAutoLoginEnabled(): Boolean {
        return true
    }

    override fun getHelpUrl(): String? {
        return null
    }

    override fun getTermsUrl(): String? {
        return null
    }

    override fun isRegistrationEnabled(): Boolean {
        return true
    }

    override fun isPasswordResetEnabled(): Boolean {
        return true
    }

    override fun isSocialLoginEnabled(): Boolean {
        return true
    }

    override fun isGuestAllowed(): Boolean {
        return false
    }

    override fun isAnalyticsEnabled(): Boolean {
        return true
    }

    /**
     * Returns a new SplashScreenFactory on each call, built from the given context and key.
     */
    override fun createSplashScreen(context: Context, environmentKey: String?): SplashAnimationFactory {
        return SplashScreenFactory(context, environmentKey)
    }
}
