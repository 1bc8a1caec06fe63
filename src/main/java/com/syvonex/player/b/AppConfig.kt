/*
 * Abstract base configuration that supplies the per-environment server address map, the splash
 * animation factory, the main navigation adapter and the default stream type; subclasses may
 * override the open factory and play-mode methods.
 */
package com.syvonex.player.b

import android.content.Context
import android.support.v4.app.FragmentManager
import com.syvonex.player.core.api.environment.EnvironmentType
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.AuthConfig
import com.syvonex.player.ui.main.NavigationAdapter
import com.syvonex.player.ui.splash.SplashAnimationFactory

abstract class AppConfig : AuthConfig {
    /**
     * Filled once in init with one address per environment; getLabelsByKey hands out this same
     * map, typed as read-only.
     */
    private val serverUrls: MutableMap<EnvironmentType, String>

    override fun getLabelsByKey(): Map<EnvironmentType, String> = serverUrls

    init {
        serverUrls = HashMap()
        serverUrls[EnvironmentType.PRODUCTION] = "https://club.example/"
        serverUrls[EnvironmentType.STAGING] = "https://staging-club.example/"
        serverUrls[EnvironmentType.DEVELOPMENT] = "https://dev-club.example/"
    }

    override fun createSplashScreen(context: Context, theme: String?): SplashAnimationFactory {
        return SplashAnimationFactory(context, theme)
    }

    open fun createNavigationAdapter(fragmentManager: FragmentManager, exceptionLogger: ExceptionLogger): NavigationAdapter {
        return NavigationAdapter(fragmentManager, exceptionLogger)
    }

    /**
     * Falls back to HIGHLIGHT unless a subclass overrides it; the nullable return lets an override
     * report no mode.
     */
    open fun getDefaultPlayMode(): StreamType? {
        return StreamType.HIGHLIGHT
    }

    companion object
}
