/*
 * Receives Firebase Cloud Messaging pushes and turns each one into local effects: system
 * notifications, EventBus posts, scheduled background jobs, analytics events, toasts and Realm
 * updates to the current user's club list. onMessageReceived first checks for a stored access
 * token; without one it drops the push, clears notifications and deletes the server token.
 * Otherwise it dispatches on the "type" data field and takes the display text from a "message"
 * field inside the JSON string in "data". Every notification path ends in enqueueNotification,
 * which hands display to a single-worker executor shared by all service instances through the
 * companion object and shut down from the main thread once idle. onNewToken forwards refreshed
 * tokens to StoreTokenJobIntentService.
 */
package com.syvonex.player.gcm

import android.app.PendingIntent
import android.content.Intent
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Trigger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syvonex.player.LogoutService
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.push.ClipCreatedPushReceivedEvent
import com.syvonex.player.core.analytics.push.ClipCreationFailedPushReceivedEvent
import com.syvonex.player.core.analytics.push.HighlightCreatedPushReceivedEvent
import com.syvonex.player.core.analytics.push.HighlightCreationFailedPushReceivedEvent
import com.syvonex.player.core.database.repository.ClubRealmStore
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.core.util.SharedPrefsSettings
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.ClubStatus
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import com.syvonex.player.event.ClipUpdatedEvent
import com.syvonex.player.notification.NotificationSender
import com.syvonex.player.notification.NotificationSenderFactory
import com.syvonex.player.service.CutClipHandlerJob
import com.syvonex.player.service.EventAcquiringService
import com.syvonex.player.ui.clips.ClipCreationTracker
import com.syvonex.player.ui.main.NavigationActivity
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import syvonex.socialgoal.R
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class GcmMessageHandlerService : FirebaseMessagingService() {

    /**
     * Refreshed from the application component on every onMessageReceived call and read later by
     * queued notification tasks; it stays null if only onNewToken has run.
     */
    private var crashReporter: ExceptionLogger? = null

    /**
     * Lazy so that the service is used as a Context only on first access, after Android has
     * attached it, not while the field initializers run.
     */
    private val prefs by lazy { SharedPrefsSettings.create(this) }

    private val notificationHelper: NotificationSender by lazy { NotificationSenderFactory.create(this) }

    /**
     * A null message fails at once on the non-null assertion below; every other path either
     * returns early, logs and drops, or ends in one of the per-type branches.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        val from = remoteMessage!!.from
        val data = remoteMessage.data
        Log.d(TAG, "From: " + from)
        Log.d(TAG, "onMessageReceived: $data")

        val commonFactory = SyvonexApplication.getInstance().component
        val mixpanel = commonFactory.analytics
        crashReporter = commonFactory.exceptionLogger

        // Without an access token the user counts as logged out, so nothing from the push is shown
        // and the registration token is removed on the server through LogoutService.
        if (commonFactory.authStorage.getAccessToken() == null) {
            Log.w(TAG, "FCM(GCM) token != null on server; Deleting token again")
            notificationHelper.cancelAll()
            LogoutService().deleteServerToken(commonFactory.authStorage)
            return
        }

        // Random per push; it serves as the notification id, the PendingIntent request code and
        // the preference key, so distinct values keep pending intents from different pushes from
        // replacing each other.
        val messageId = UUID.randomUUID().hashCode()

        val type = data.get("type")
        val dataJson = data["data"]
        // Untyped pushes always become a generic notification. Text is chosen in order: "message"
        // from the data JSON, then the notification title, then a fixed fallback; e.g. data
        // {"message":"Hi"} shows "Hi" even if a title exists.
        if (type == null) {
            if (dataJson != null) {
                // The cast throws ClassCastException when "data" parses to something other than a
                // JSON object, such as an array.
                val jsonObject = JsonParser().parse(dataJson) as JsonObject
                val message = jsonObject.getAsJsonPrimitive("message")
                showNotification("New notification", message?.asString ?: remoteMessage.notification?.title ?: "No message provided", messageId, Channels.DEFAULT, type)
            } else if (remoteMessage.notification != null && remoteMessage.notification!!.title != null)
                showNotification("New notification", remoteMessage.notification!!.title, messageId, Channels.DEFAULT, type)
            else
                showNotification("New notification", "No message provided", messageId, Channels.DEFAULT, type)

            return
        }
        // Typed pushes need "data"; if it is absent the non-null assertion throws before any
        // branch runs.
        val jsonElement = JsonParser().parse(dataJson!!)
        val jsonObject = jsonElement as JsonObject
        val messagePrimitive = jsonObject.getAsJsonPrimitive("message")

        // A typed push whose JSON lacks "message" is logged and dropped, with no notification or
        // side effect.
        if (messagePrimitive != null) {
            val message = messagePrimitive.asString
            when (type) {
                "highlight-created" -> {
                    val clipId = data["highlightId"]
                    // Both highlight timers are reset before the id check, so they reset even when
                    // highlightId is missing.
                    commonFactory.timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT)
                    commonFactory.timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)

                    if (clipId == null)
                        Log.w(TAG, "Clip id is null. Can not proceed.")
                    else {
                        //Send event to update
                        EventBus.getDefault().post(ClipUpdatedEvent(clipId))

                        // Trigger.NOW asks for immediate execution; mustSchedule throws if the
                        // dispatcher cannot schedule the job, which would skip the analytics event
                        // below.
                        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(SyvonexApplication.getInstance()))
                        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                                .setService(CutClipHandlerJob::class.java)
                                .setTag("CutClipHandlerJob")
                                .setTrigger(Trigger.NOW)
                                .setExtras(CutClipHandlerJob.buildClipBundle(clipId, message))
                                .build())

                        HighlightCreatedPushReceivedEvent(clipId)
                                .sendToMixpanel(mixpanel, MixpanelPropertyBuilder(crashReporter))
                    }

                }
                "highlight-creation-failed" -> {
                    val clipId = data["highlightId"]

                    commonFactory.timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT)
                    commonFactory.timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)

                    if (clipId == null)
                        Log.w(TAG, "Clip id is null. Can not proceed.")
                    else {
                        HighlightCreationFailedPushReceivedEvent(clipId)
                                .sendToMixpanel(mixpanel, MixpanelPropertyBuilder(crashReporter))
                        //Send event to update
                        EventBus.getDefault().post(ClipUpdatedEvent(clipId))

                    }
                    // The toast appears whether or not highlightId was present.
                    commonFactory.toastProvider.makeTextToast(message, 1, 1, 0.75f)
                }
                "clip-creation-failed" -> {
                    val clipId = data["clipId"]

                    if (clipId == null)
                        Log.w(TAG, "Clip id is null. Can not proceed.")
                    else {
                        ClipCreationTracker.onClipFailed(clipId)
                        ClipCreationFailedPushReceivedEvent(clipId)
                                .sendToMixpanel(mixpanel, MixpanelPropertyBuilder(crashReporter))
                    }
                    commonFactory.toastProvider.makeTextToast(message, 1, 1, 0.75f)
                }
                "join-request" -> {
                    // Unlike the other branches, club fields come from the JSON payload, not the
                    // data map; a missing key makes the lookup return null and asString throw.
                    val clubId = jsonObject["clubId"].asString
                    val clubName = jsonObject["clubName"].asString

                    if (!TextUtils.isEmpty(clubId)) {
                        // Stores this notification's id in a set keyed by club id, skipped when
                        // the id is empty.
                        prefs.addIntToSet(clubId, messageId)
                    }

                    val intent = NavigationActivity.createIntent(this, 6, clubId, clubName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

                    val title = getString(R.string.push_join_to_club_name)

                    showIntentNotification(title, message, messageId, intent, type)
                    // Posted after the notification is enqueued, so subscribers receive it
                    // regardless of whether the notification has been displayed yet.
                    EventBus.getDefault().post(com.syvonex.player.ui.management.users.club.ClubInfo(clubId, clubName))
                }
                "approve-join-request" -> resolveJoinRequest(data, messageId, true, type)
                "reject-join-request" -> resolveJoinRequest(data, messageId, false, type)

                "vod-event-start" -> {
                    val eventId = data["eventId"]

                    // Tapping starts EventAcquiringService rather than an activity; FLAG_ONE_SHOT
                    // lets the intent fire once, and messageId as request code keeps it separate
                    // from other events' intents.
                    val pendingIntent = PendingIntent.getService(this, messageId,
                            EventAcquiringService.createIntent(this, eventId, EventLabel.MY_TEAM.toString()), PendingIntent.FLAG_ONE_SHOT)

                    val title = getString(R.string.push_available_vod)

                    enqueueNotification(title, message, messageId, pendingIntent, type)
                }
                "has-new-highlight" -> {
                    val eventId = data["eventId"]

                    val pendingIntent = PendingIntent.getService(this, messageId,
                            EventAcquiringService.createIntent(this, eventId, EventLabel.MY_TEAM.toString()), PendingIntent.FLAG_ONE_SHOT)

                    val title = getString(R.string.push_available_highlight)

                    enqueueNotification(title, message, messageId, pendingIntent, type)
                }
                "clip-created" -> {
                    val clipId = data["clipId"]
                    commonFactory.timeoutHelper.resetTime(EventLabel.REMOTE_CLIPS)

                    if (clipId == null)
                        Log.w(TAG, "Clip id is null. Can not proceed.")
                    else {
                        //Send event to update
                        EventBus.getDefault().post(ClipUpdatedEvent(clipId))

                        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(SyvonexApplication.getInstance()))
                        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                                .setService(CutClipHandlerJob::class.java)
                                .setTag("CutClipHandlerJob")
                                .setTrigger(Trigger.NOW)
                                .setExtras(CutClipHandlerJob.buildClipBundle(clipId, message))
                                .build())

                        ClipCreatedPushReceivedEvent(clipId)
                                .sendToMixpanel(mixpanel, MixpanelPropertyBuilder(crashReporter))
                    }
                }

                "live-event-start" -> {
                    // Same flow as the VOD and highlight branches, but the service is started with
                    // the UPCOMING label instead of MY_TEAM.
                    val eventId = data["eventId"]
                    val pendingIntent = PendingIntent.getService(this, messageId,
                            EventAcquiringService.createIntent(this, eventId, EventLabel.UPCOMING.toString()), PendingIntent.FLAG_ONE_SHOT)

                    val title = getString(R.string.push_available_live)

                    enqueueNotification(title, message, messageId, pendingIntent, type)
                }

                else -> showNotification("New notification", messagePrimitive.asString, messageId, Channels.DEFAULT, type)
            }
        } else {
            Log.e(TAG, "Getting JsonObject without message. getAsJsonPrimitive returns null")
        }
    }

    /**
     * Parses "data" again and updates the matching club in Realm before notifying. Exceptions
     * thrown inside the Realm block are logged and swallowed; the parsing lines before the try are
     * outside it, so a missing "message" or "clubId" propagates to the caller.
     */
    private fun resolveJoinRequest(data: Map<String, String>, messageId: Int, accepted: Boolean, type: String?) {
        val jsonElement = JsonParser().parse(data["data"])
        val jsonObject = jsonElement as JsonObject
        val message = jsonObject.getAsJsonPrimitive("message").asString
        val clubId = jsonObject.getAsJsonPrimitive("clubId").asString

        var realm: Realm? = null
        try {
            realm = Realm.getDefaultInstance()
            Log.d("Realm", "Gcm Realm opened in: $this. Thread: ${Thread.currentThread().id}")
            val userInfoDao = ClubRealmStore(realm)
            val userInfoModel = userInfoDao.getCurrentUserInfo()
            if (userInfoModel == null) {
                Log.e(TAG, "Trying to send a notification to not existing user. UserInfoModel is null")
                return
            }

            val user = UserInfoMapper.fromModel(userInfoModel)
            // indexOf matches only if Club.equals treats this id-only probe as equal to the stored
            // club; a null club list yields -1, and then only the notification is shown.
            val clubIndex = user.clubs?.indexOf(Club(clubId, null, null, null)) ?: -1
            if (clubIndex != -1) {
                val clubFromUser = user.clubs!![clubIndex]
                // On accept the club's status is set to JOINED in place and saved; on reject the
                // club is removed, yet REJECTED is still posted to subscribers.
                val clubStatus = if (accepted) ClubStatus.JOINED else ClubStatus.REJECTED
                if (accepted) {
                    userInfoDao.addClubToUser(userInfoModel, clubFromUser.apply { status = clubStatus })
                } else {
                    userInfoDao.removeClub(clubFromUser)
                }

                EventBus.getDefault().post(ClubPushEvent(clubId, clubStatus))
            }

            // Shown even when the user has no matching club or the Realm lookup found nothing to
            // change.
            showNotification(getString(R.string.push_join_resolved_name), message, messageId, Channels.DEFAULT, type)

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "Error occurs while handle push notification; " + e.message)
        } finally {
            // Realm instances are confined to the thread that opened them, so this close runs in
            // finally on the same thread, whether the method returned early, finished or caught an
            // exception.
            if (realm != null && !realm.isClosed) {
                realm.close()
                Log.d("Realm", "Realm closed in:$realm. Thread: ${Thread.currentThread().id}")
            }
        }
    }

    /**
     * Notifications on the DEFAULT channel are also recorded as personal notifications in
     * preferences before an activity intent for NavigationActivity is built.
     */
    private fun showNotification(title: String, message: String, messageId: Int, channel: Int, type: String?) {
        if (Channels.DEFAULT == channel) {

            prefs.addPersonalNotification(messageId)
        }

        val intent = NavigationActivity.createIntent(this, channel)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(this, messageId, intent, PendingIntent.FLAG_ONE_SHOT)

        enqueueNotification(title, message, messageId, pendingIntent, type)
    }

    private fun showIntentNotification(title: String, message: String, messageId: Int, intent: Intent, type: String?) {
        val pendingIntent = PendingIntent.getActivity(this, messageId, intent, PendingIntent.FLAG_ONE_SHOT)
        enqueueNotification(title, message, messageId, pendingIntent, type)
    }

    /**
     * Synchronized on the companion object because the executor is shared by all instances. The
     * pool has zero core threads, at most one worker, a one-second keep-alive and an unbounded
     * queue, so notifications display one at a time in submission order and the worker exits after
     * one idle second.
     */
    private fun enqueueNotification(t: String, m: String, i: Int, p: PendingIntent, ty: String?) {
        synchronized(GcmMessageHandlerService) {
        if (notificationExecutor == null || notificationExecutor!!.isShutdown) {
            notificationExecutor = ThreadPoolExecutor(0, 1, 1000, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
            Log.d(TAG, "Created new notificationSender")
            // Each newly created executor arms its own idle check two seconds later.
            handler.postDelayed(threadPoolDestructor, 2000)
        }
        notificationExecutor!!.execute {
            // The worker thread is reused across tasks, and Looper.prepare throws if called twice
            // on one thread, hence the check.
            if (Looper.myLooper() == null) Looper.prepare()
            try {
                notificationHelper.show(t, m, i, p, ty)
            } catch (e: DeadObjectException) {
                handler.post(threadPoolDestructor)
                crashReporter?.reportException(e)
            }
        }
        }
    }

    /**
     * Created while the service is constructed, so it posts to the main thread's Looper; the idle
     * check therefore runs there, not on the worker.
     */
    private val handler = Handler()
    /**
     * Shuts the executor down only once its worker has timed out. Example: created at 0 s, last
     * task ends at 1.5 s, worker exits near 2.5 s; the check at 2 s sees poolSize 1 and reposts,
     * the check at 4 s sees 0 and shuts down, and the next enqueue builds a new executor.
     */
    private val threadPoolDestructor = object : Runnable {
        override fun run() {
            synchronized(GcmMessageHandlerService) {
            if (notificationExecutor != null && !notificationExecutor!!.isShutdown)
                if (notificationExecutor!!.poolSize == 0) {
                    Log.d(TAG, "threadPollDestructor stop")
                    notificationExecutor!!.shutdown()
                } else {
                    Log.d(TAG, "threadPollDestructor stop postDelayed")
                    handler.postDelayed(this, 2000)
                }
            }
        }
    }

    /**
     * The token is passed as an extra under newTokenKey; StoreTokenJobIntentService does the
     * storing outside this callback.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        val storeToken = Intent(this, StoreTokenJobIntentService::class.java)
        storeToken.putExtra(newTokenKey, token)

        StoreTokenJobIntentService.enqueueWork(applicationContext, storeToken)
    }

    /**
     * DEFAULT is both passed to NavigationActivity.createIntent and compared in showNotification
     * to decide whether to record a personal notification.
     */
    private object Channels {
        const val DEFAULT = 1
    }

    companion object {

        private const val TAG = "GcmMessageHandler"

        /**
         * Volatile and held in the companion object so that each service instance sees the same
         * executor; creation and shutdown happen only under the companion-object lock.
         */
        @Volatile
        private var notificationExecutor: ThreadPoolExecutor? = null
        private var newTokenKey = "new_token_received"
    }
}
