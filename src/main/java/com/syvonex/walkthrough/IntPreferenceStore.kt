package com.syvonex.walkthrough

/**
 * Simple interface that keeps a key - value pair of int objects.
 */
interface IntPreferenceStore {

    /**
     * Gets the int stored under the key.
     */
    fun getInt(key: String): Int

    /**
     * Puts the provided int under the key.
     */
    fun putInt(key: String, value: Int)
}
