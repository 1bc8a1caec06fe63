/*
 * Lets callers ask an implementer whether it is ready.
 */
package com.syvonex.player.ui

interface Refreshable {
    fun isReady(): Boolean
}
