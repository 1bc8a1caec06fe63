/*
 * Contract shared by the channel and legacy senders: post a notification under an id, or cancel
 * it. DEFAULT_CHANNEL_ID is the channel id both senders give their builders.
 */
package com.syvonex.player.notification

import android.app.PendingIntent

internal interface NotificationSender {
    fun cancel(idNumber: Int)
    fun cancelAll()
    /**
     * id is the value cancel(idNumber) takes later; group may be null.
     */
    fun show(title: String, text: String?, id: Int, pendingIntent: PendingIntent, group: String?)
    fun showSilent(title: String, text: String?, id: Int, pendingIntent: PendingIntent, group: String?)

    companion object {
        const val DEFAULT_CHANNEL_ID = "miscellaneous"
    }
}
