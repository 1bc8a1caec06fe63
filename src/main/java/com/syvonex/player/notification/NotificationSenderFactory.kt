/*
 * Chooses the NotificationSender for the running device: ChannelNotificationSender on API 26 and
 * above, LegacyNotificationSender below that. Each call returns a new instance.
 */
package com.syvonex.player.notification

import android.content.Context
import android.os.Build

internal object NotificationSenderFactory {

    fun create(context: Context): NotificationSender =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> ChannelNotificationSender(context)
                else -> LegacyNotificationSender(context)
            }

}
