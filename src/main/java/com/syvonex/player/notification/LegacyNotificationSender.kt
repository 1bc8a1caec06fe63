/*
 * Posts notifications through NotificationManagerCompat without creating any channel;
 * NotificationSenderFactory picks it below API 26. Like the channel sender, each post first
 * cancels every notification the app is showing, so normally only the newest stays visible. The
 * public methods are synchronized on the instance. The notification content matches
 * ChannelNotificationSender's; only the builder construction and the manager type differ.
 */
package com.syvonex.player.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import syvonex.socialgoal.R

internal class LegacyNotificationSender(private val context: Context) : NotificationSender {
    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

    /**
     * Called only from the synchronized show and showSilent.
     */
    private fun postNotification(builder: android.support.v4.app.NotificationCompat.Builder, id: Int) {
        // cancelAll may throw a SecurityException, which is only logged
        try {
            notificationManager.cancelAll()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        }
        notificationManager.notify(id, builder.build())
    }

    @Synchronized
    override fun cancel(idNumber: Int) {
        notificationManager.cancel(idNumber)
    }

    @Synchronized
    override fun cancelAll() {
        notificationManager.cancelAll()
    }

    @Synchronized
    override fun show(title: String, text: String?, id: Int, pendingIntent: PendingIntent, group: String?) {
        postNotification(buildNotification(title, text, pendingIntent, group), id)
    }

    @Synchronized
    override fun showSilent(title: String, text: String?, id: Int, pendingIntent: PendingIntent, group: String?) {
        val builder = buildNotification(title, text, pendingIntent, group)
                .setVibrate(longArrayOf(0L)) // to cancel standard vibration pattern but keep HEADS-UP
                .setPriority(Notification.PRIORITY_HIGH) // for HEADS-UP
        postNotification(builder, id)
    }

    private fun buildNotification(title: String, text: String?, pendingIntent: PendingIntent, group: String?): android.support.v4.app.NotificationCompat.Builder {
        return createBuilder(context)
                .setSmallIcon(R.drawable.ic_notifications_none_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.color_accent))
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setGroup(group)
                .setGroupSummary(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
    }

    private fun createBuilder(context: Context): android.support.v4.app.NotificationCompat.Builder {
        // Channels do not exist below API 26, so the single-argument constructor is used there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // builder with a channel id only for Oreo and above
            android.support.v4.app.NotificationCompat.Builder(context, NotificationSender.DEFAULT_CHANNEL_ID)
        } else {
            android.support.v4.app.NotificationCompat.Builder(context)
        }
    }

}
