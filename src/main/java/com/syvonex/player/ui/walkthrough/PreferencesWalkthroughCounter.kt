/*
 * Adapts SharedPreferences to IntPreferenceStore: an id never written reads as 0, and writes go
 * through apply, which saves to disk asynchronously.
 */
package com.syvonex.player.ui.walkthrough

import android.content.SharedPreferences
import com.syvonex.walkthrough.IntPreferenceStore

class PreferencesWalkthroughCounter(private val preferences: SharedPreferences) : IntPreferenceStore {

    override fun getInt(id: String): Int = preferences.getInt(id, 0)

    override fun putInt(id: String, value: Int) = preferences.edit().putInt(id, value).apply()
}
