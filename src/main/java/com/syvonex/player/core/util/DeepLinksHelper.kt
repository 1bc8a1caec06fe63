/*
 * Keeps one pending deep link, an action plus its info string, in shared preferences so it
 * survives until read and cleared. Both values are written and removed together under fixed keys.
 */
package com.syvonex.player.core.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log

class DeepLinksHelper(private val prefs: SharedPreferences) {

    constructor(context: Context) : this(PreferenceManager.getDefaultSharedPreferences(context))

    fun getDeepLinkAction(): String? {
        return prefs.getString("preference_deep_linking_action", null)
    }

    fun getDeepLinkActionInfo(): String? {
        return prefs.getString("preference_deep_linking_action_info", null)
    }

    /**
     * A null argument removes that key, since SharedPreferences treats putString with null as
     * remove; apply updates memory at once and writes to disk in the background.
     */
    fun saveDeepLink(action: String?, actionInfo: String?) {
        val et = prefs.edit()
        et.putString("preference_deep_linking_action", action)
        et.putString("preference_deep_linking_action_info", actionInfo)
        et.apply()
    }

    fun clearDeepLink() {
        val et = prefs.edit()
        et.remove("preference_deep_linking_action")
        et.remove("preference_deep_linking_action_info")
        et.apply()
    }

    /**
     * Both values must be non-blank: action "x" with blank info logs an error and fails, while a
     * blank action fails without logging.
     */
    fun isValidDeepLink(action: String?, info: String?): Boolean {
        return ValidationUtils.isNotBlank(action) && checkDeepLinkData(action, info)
    }

    private fun checkDeepLinkData(deepLinkAction: String?, deepLinkInfo: String?): Boolean {
        return if (ValidationUtils.isNotBlank(deepLinkAction) && ValidationUtils.isNotBlank(deepLinkInfo)) {
            true
        } else {
            Log.e("DeepLinksHelper", " DeepLink data corrupted; deepLinkAction = $deepLinkAction deepLinkInfo = $deepLinkInfo")
            false
        }
    }

    companion object
}
