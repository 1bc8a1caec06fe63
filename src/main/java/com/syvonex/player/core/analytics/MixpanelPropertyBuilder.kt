/*
 * Accumulates Mixpanel event properties in one JSONObject, optionally seeded from a copy of an
 * existing one, and stamps ApplicationName with the core's server address when it is absent. Every
 * put method returns the builder for chaining and catches JSONException instead of throwing it,
 * logging it and passing it to the exception logger when one was given. Missing values are
 * reported the same way unless the call marks them nullable or optional; callers read the result
 * from properties.
 */
package com.syvonex.player.core.analytics

import android.util.Log
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.player.core.util.ExceptionLogger
import org.json.JSONException
import org.json.JSONObject

class MixpanelPropertyBuilder @JvmOverloads constructor(private val exceptionLogger: ExceptionLogger?,
                                                        propertiesToCopyDataFrom: JSONObject? = null) {

    /**
     * The live object, not a snapshot: later puts show up in any reference a caller already holds.
     */
    var properties: JSONObject
        private set

    init {
        try {
            if (propertiesToCopyDataFrom != null) {
                // The toString and reparse round trip makes a separate copy, so puts here never
                // alter the caller's object; a parse failure falls back to an empty object and is
                // reported.
                properties = JSONObject(propertiesToCopyDataFrom.toString())
            } else {
                properties = JSONObject()
            }
        } catch (e: JSONException) {
            Log.e("MPPropertyBuilder", "Can't create mixpanel property. Create new empty one.")
            properties = JSONObject()
            e.printStackTrace()
            if (exceptionLogger != null) {
                exceptionLogger.reportException(e)
            }

        }

        // Set only when missing, so seeded properties keep their value; a null serverUrl is
        // reported as a missing property by putString.
        if (!properties.has("ApplicationName")) {
            val core = SyvonexApplicationCore.getInstance()
            putString("ApplicationName", core.serverUrl)
        }
    }

    /**
     * Java sees this as putStringOrDefault, with an overload that omits nullable.
     */
    @JvmOverloads
    @JvmName("putStringOrDefault")
    fun putString(name: String, value: String?, nullable: Boolean = false): MixpanelPropertyBuilder {
        if (value != null) {
            try {
                properties.put(name, value)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel. JSON-key = " + name + " JSON-data = " + value
                Log.e("MPPropertyBuilder", errorMessage)
                e.printStackTrace()
                if (exceptionLogger != null) {
                    exceptionLogger.reportException(IllegalStateException(errorMessage, e))
                }
            }

        } else if (!nullable) {
            Log.e("MPPropertyBuilder", "Property is null for $name")
            if (exceptionLogger != null) {
                exceptionLogger.reportException(IllegalStateException("Input property for mixpanel are NULL property = $name"))
            }
        }
        return this
    }

    fun putNumber(name: String, number: Number?, optional: Boolean = false): MixpanelPropertyBuilder {
        if (number != null) {
            try {
                // Numbers are stored as text, for example 12.5 becomes the string 12.5; with no
                // JvmOverloads here, Java callers pass optional explicitly.
                properties.put(name, number.toString())
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel. JSON-key = " + name + " JSON-data = " + number
                Log.e("MPPropertyBuilder", errorMessage)
                e.printStackTrace()
                if (exceptionLogger != null) {
                    exceptionLogger.reportException(IllegalStateException(errorMessage, e))
                }
            }

        } else if (!optional) {
            Log.e("MPPropertyBuilder", "Property is null for $name")
            if (exceptionLogger != null) {
                exceptionLogger.reportException(IllegalStateException("Input property for mixpanel are NULL property = $name"))
            }
        }
        return this
    }

    fun <T : Enum<T>> putEnum(name: String, value: T?, optional: Boolean = false): MixpanelPropertyBuilder {
        if (value != null) {
            try {
                // Stores the enum value itself rather than its name string.
                properties.put(name, value)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel. " + "JSON-key = " + name + " JSON-data = " + value
                Log.e("MPPropertyBuilder", errorMessage)
                e.printStackTrace()
                if (exceptionLogger != null) {
                    exceptionLogger.reportException(IllegalStateException(errorMessage, e))
                }
            }

        } else if (!optional) {
            Log.e("MPPropertyBuilder", "Property is null for $name")
            if (exceptionLogger != null) {
                exceptionLogger.reportException(IllegalStateException("Input property for mixpanel are NULL property = $name"))
            }
        }
        return this
    }

    fun putBoolean(name: String, value: Boolean): MixpanelPropertyBuilder {

        try {
            properties.put(name, value)
        } catch (e: JSONException) {
            val errorMessage = "Cant create property for Mixpanel. " + "JSON-key = " + name + " JSON-data = " + value
            Log.e("MPPropertyBuilder", errorMessage)
            e.printStackTrace()
            if (exceptionLogger != null) {
                exceptionLogger.reportException(IllegalStateException(errorMessage, e))
            }
        }
        return this
    }

    /**
     * Copies each key of json, replacing any same-named value already here; a null json does
     * nothing, and a failing key is reported while the remaining keys still copy.
     */
    fun putAll(json: JSONObject?): MixpanelPropertyBuilder {
        if (json != null) {
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    properties.put(key, json.opt(key))
                } catch (e: JSONException) {
                    Log.e("MPPropertyBuilder", "Cant create property for Mixpanel. JSON-key = $key")
                    e.printStackTrace()
                    if (exceptionLogger != null) {
                        exceptionLogger.reportException(e)
                    }
                }

            }
        }
        return this

    }

    /**
     * Reports instead of throwing and leaves properties unchanged: a key that is absent or holds
     * JSON null yields a report naming the key and the full properties.
     */
    fun requireKey(key: String) {
        if (!properties.isNull(key)) {
        } else {
            val errorMessage = "Cant create property for Mixpanel. JSON-key = " + key + " JSON-data = " + properties
            if (exceptionLogger != null) {
                exceptionLogger.reportException(IllegalStateException(errorMessage))
            }
        }
    }

    companion object
}
