/*
 * Abstraction for reporting throwables and logging tagged text messages.
 */
package com.syvonex.player.core.util

interface ExceptionLogger {
    fun reportException(tr: Throwable)
    fun logException(tr: Throwable)
    fun logMessage(info: String, text: String)
}
