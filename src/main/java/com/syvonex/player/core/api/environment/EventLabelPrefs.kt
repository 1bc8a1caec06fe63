/*
 * Stores nullable strings in the default SharedPreferences, either under a raw key or under a
 * fixed prefix plus an EventLabel's value and an optional suffix. Writes use apply, which updates
 * memory at once and writes to disk in the background. Instances are only made through create.
 */
package com.syvonex.player.core.api.environment

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.syvonex.player.core.presentation.model.EventLabel

open class EventLabelPrefs private constructor(context: Context) {
    private val prefs: SharedPreferences
            = PreferenceManager.getDefaultSharedPreferences(context)

    open fun getLabelValue(label: EventLabel): String? {
        return getString(buildKey(label))
    }

    /**
     * In SharedPreferences, putting a null value removes the key, so a later get returns null.
     */
    open fun putLabelValue(value: String?, label: EventLabel) {
        prefs.edit().putString(buildKey(label), value).apply()
    }

    /**
     * getString and putString use the key as given, without the label prefix.
     */
    open fun getString(key: String): String? {
        return prefs.getString(key, null)
    }

    open fun putString(value: String?, key: String) {
        prefs.edit().putString(key, value).apply()
    }

    open fun getLabelValue(label: EventLabel, key: String): String? {
        return prefs.getString(buildKey(label, key), null)
    }

    open fun putLabelValue(value: String?, label: EventLabel, key: String) {
        prefs.edit().putString(buildKey(label, key), value).apply()
    }

    companion object {
        private const val KEY_LABEL = "extra_prefs_key"

        fun create(context: Context): EventLabelPrefs {
            return EventLabelPrefs(context)
        }

        private fun buildKey(label: EventLabel): String {
            return KEY_LABEL + label.value
        }

        /**
         * The prefix, label value and suffix are joined with no separator.
         */
        private fun buildKey(label: EventLabel, suffix: String): String {
            return KEY_LABEL + label.value + suffix
        }
    }
}
