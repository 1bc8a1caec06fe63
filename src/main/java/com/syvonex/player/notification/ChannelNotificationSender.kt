/*
 * Posts notifications on API 26 and above through one app-defined NotificationChannel with high
 * importance, lights and vibration. The channel is created on the first post. Each show or
 * showSilent builds the same base notification, cancels every notification the app is showing,
 * then posts the new one, so normally only the newest remains visible. The public methods are
 * synchronized on the instance, so a cancel cannot interleave with the cancel-then-notify
 * sequence.
 */
package com.syvonex.player.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import syvonex.socialgoal.R

@TargetApi(26)
internal class ChannelNotificationSender(private val context: Context) : NotificationSender {
    private val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Suppress("Detekt.TooGenericExceptionCaught")
    private fun postChannelNotification(builder: NotificationCompat.Builder, id: Int) {
        // cancelAll may throw a SecurityException, which is only logged
        try {
            notificationManager.cancelAll()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        }

        // Android keeps a channel once created and ignores later changes by the app to its
        // importance, lights or vibration. The settings below therefore apply only when the
        // channel is first created; changing them takes a new NOTIFICATION_CHANNEL_ID.
        var notificationChannel: NotificationChannel? = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)

        if (notificationChannel == null) {
            val channelName = context.getString(R.string.general_channel_name)
            notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH).apply {
                description = context.getString(R.string.general_channel_description)
                enableLights(true)
                lightColor = Color.BLUE
                // The pattern is a 0 ms delay, then 500 ms of vibration.
                vibrationPattern = longArrayOf(0L, 500L)
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Overrides the DEFAULT_CHANNEL_ID given in createBuilder, so the notification is posted
        // to the app's own channel.
        builder.setChannelId(notificationChannel.id)
        val notification = builder.build()
        // notify with an id already in use replaces the notification that has that id.
        notificationManager.notify(id, notification)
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
        postChannelNotification(buildNotification(title, text, pendingIntent, group), id)
    }

    @Synchronized
    override fun showSilent(title: String, text: String?, id: Int, pendingIntent: PendingIntent, group: String?) {
        // Differs from show only in the builder's vibrate and priority values; the sound set in
        // buildNotification is kept.
        val builder = buildNotification(title, text, pendingIntent, group)
                .setVibrate(longArrayOf(0L)) // to cancel standard vibration pattern but keep HEADS-UP
                .setPriority(Notification.PRIORITY_HIGH) // for HEADS-UP
        postChannelNotification(builder, id)
    }

    /**
     * Shared base for both show paths: the notification cancels itself on tap, plays the default
     * notification sound and is marked as a group summary, with group possibly null.
     */
    private fun buildNotification(title: String, text: String?, pendingIntent: PendingIntent, group: String?): NotificationCompat.Builder {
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

    private fun createBuilder(context: Context): NotificationCompat.Builder {
        // This channel id is replaced by setChannelId in postChannelNotification before build.
        return NotificationCompat.Builder(context, NotificationSender.DEFAULT_CHANNEL_ID)
    }

    companion object {
        /**
         * The stable id of the app channel; a different value would create a separate channel on
         * devices that already have this one.
         */
        private const val NOTIFICATION_CHANNEL_ID = "my_notification_channel"
    }

}
