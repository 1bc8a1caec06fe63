package com.syvonex.player.ui

/**
 * Features a screen may offer or hide.
 */
class FeatureToggles {

    /**
     * Facebook login and sharing are on, as in the default login screen
     * (LoginEmailFragment.createDefault).
     */
    fun isFacebookEnabled(): Boolean = true
}
