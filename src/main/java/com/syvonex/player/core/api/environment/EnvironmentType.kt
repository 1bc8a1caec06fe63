/*
 * Names the server environments, and each prefsKey is the exact string ApiHelperImpl stores.
 * toString returns that key, so toString and parse round-trip.
 */
package com.syvonex.player.core.api.environment

import android.util.Log

/**
 * This enumeration is used for defining current server environment.
 */
enum class EnvironmentType(val prefsKey: String) {
    PRODUCTION("production_key"),
    DEVELOPMENT("development_key"),
    STAGING("staging_key"),
    CUSTOM("custom_key"),
    DEFAULT("default");

    override fun toString(): String {
        return prefsKey
    }

    companion object {
        /**
         * Matches the prefsKey ignoring case, never the constant name, so "PRODUCTION_KEY" parses
         * but "PRODUCTION" does not. Null or unmatched input is logged and yields DEFAULT.
         */
        fun parse(value: String?): EnvironmentType {
            value?.let {
                for (e in values()) {
                    if (it.equals(e.prefsKey, ignoreCase = true)) {
                        return e
                    }
                }
            }
            Log.e("EnvironmentType", " Undefined Environment type; EnvironmentType = $value")
            return DEFAULT
        }
    }
}
