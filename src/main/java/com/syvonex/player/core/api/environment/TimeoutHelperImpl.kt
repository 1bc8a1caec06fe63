/*
 * Stores the last record time for each EventLabel as epoch milliseconds in the default
 * SharedPreferences. isTimedOut compares it with the current clock against a ten-minute limit.
 * resetTime stores 0, so a label that was reset or never recorded always reads as timed out.
 */
package com.syvonex.player.core.api.environment

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.syvonex.player.core.presentation.model.EventLabel
import java.util.concurrent.TimeUnit

class TimeoutHelperImpl private constructor(context: Context) : TimeoutHelper {
    private val prefs: SharedPreferences
            = PreferenceManager.getDefaultSharedPreferences(context)

    override fun recordTime(label: EventLabel) {
        Log.d(TAG, "setTime: $label")
        prefs.edit().putLong(buildKey(label), System.currentTimeMillis()).apply()
    }

    override fun resetTime(label: EventLabel) {
        prefs.edit().putLong(buildKey(label), 0).apply()
    }

    override fun resetTime(labels: List<EventLabel>) {
        labels.forEach {
            resetTime(it)
        }
    }

    /**
     * A label with no stored time reads as 0.
     */
    fun getTime(label: EventLabel): Long {
        return prefs.getLong(buildKey(label), 0)
    }

    /**
     * A time recorded at t and checked at t+600000 gives a delta equal to the limit, which returns
     * false; one millisecond later it returns true. If the clock moves back, the delta is negative
     * and the result is false.
     */
    override fun isTimedOut(label: EventLabel): Boolean {
        val time = getTime(label)
        val currentTime = System.currentTimeMillis()
        val delta = currentTime - time
        Log.d(TAG, "isTimeout: $label delta:$delta")
        return delta > TIMEOUT_MILLIS
    }

    companion object {
        private const val TAG = "TimeoutHelperImpl"
        private val KEY_LABEL = "extra_prefs_key_timeout"
        /**
         * Ten minutes is 600000 ms.
         */
        private val TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(10)!!

        fun create(context: Context): TimeoutHelperImpl {
            return TimeoutHelperImpl(context)
        }

        private fun buildKey(label: EventLabel): String {
            return KEY_LABEL + label.value
        }
    }
}
