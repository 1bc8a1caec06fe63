/*
 * Persists whether the privacy policy was accepted, as one boolean in a private SharedPreferences
 * file named Policy; it reads false until markPrivacyPolicyShown sets it.
 */
package com.syvonex.player.policy

import android.content.Context
import android.content.SharedPreferences

class PrivacyPolicyPreferences(private val prefs: SharedPreferences) : PrivacyPolicyStatus {

    override val isPrivacyPolicyShown: Boolean
        get() = prefs.getBoolean(KEY_IS_PRIVACY_POLICY_SHOWN, false)

    fun markPrivacyPolicyShown() {
        // apply writes to disk asynchronously, but later in-process reads see the new value at
        // once.
        prefs.edit().putBoolean(KEY_IS_PRIVACY_POLICY_SHOWN, true).apply()
    }

    companion object {

    private const val KEY_IS_PRIVACY_POLICY_SHOWN = "isPrivacyPolicyShowed"
    private const val KEY_PREFERENCES_POLICY = "Policy"

    fun create(context: Context): PrivacyPolicyPreferences {
      val prefs = context.getSharedPreferences(KEY_PREFERENCES_POLICY, Context.MODE_PRIVATE)

      return PrivacyPolicyPreferences(prefs)
    }
  }
}
