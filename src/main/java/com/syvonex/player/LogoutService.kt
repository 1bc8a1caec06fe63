/*
 * Logs the user out by queueing ordered cleanup tasks on a single-thread executor, so each step
 * runs only after the one queued before it finishes. The steps are: crash-report user, provider
 * sign-out, bitmap cache, downloads, local data, walkthrough counters, server token and
 * preferences. The constructor queues a task first that reads the current user from Realm and
 * fills the analytics properties and provider, so the sign-out task queued later sees them. The
 * loggingOut flag blocks another logOut until the main-thread task posted by deleteRealmDelayed
 * clears it. restartOnUiThread shuts the executor down, and logOut creates a new one on its next
 * call.
 */
package com.syvonex.player

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.facebook.login.LoginManager
import com.liulishuo.filedownloader.FileDownloader
import com.syvonex.player.auth.LogoutCleaner
import com.syvonex.player.core.RealmRunnable
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.api.AuthStorage
import com.syvonex.player.core.database.RealmDbHelper
import com.syvonex.player.core.database.repository.ClubRealmStore
import com.syvonex.player.core.database.repository.PreRollManager
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.model.Provider
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.notification.NotificationSenderFactory
import com.syvonex.player.presentation.clips.ClipsCountPreferences
import com.syvonex.player.ui.login.app_v2.StartActivity
import com.syvonex.player.ui.tag.walkthrough.ClipFromTagWalkthroughClickedCondition
import com.syvonex.player.ui.tag.walkthrough.ClipFromTagWalkthroughShowedCondition
import com.syvonex.player.ui.tag.walkthrough.OffsetIndicatorWalkthroughClickedCondition
import com.syvonex.player.ui.tag.walkthrough.OffsetIndicatorWalkthroughShowedCondition
import com.syvonex.player.ui.tag.walkthrough.TimelineWalkthroughClickedCondition
import com.syvonex.player.ui.tag.walkthrough.TimelineWalkthroughShowedCondition
import com.syvonex.player.ui.walkthrough.ClipClickedCondition
import com.syvonex.player.ui.walkthrough.PreferencesWalkthroughCounter
import com.syvonex.player.ui.walkthrough.TagClickedCondition
import com.syvonex.walkthrough.IntPreferenceStore
import io.realm.Realm
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LogoutService {

    /**
     * Source of the exception logger, auth storage and analytics used below.
     */
    private val commonFactory: ServiceLocator = SyvonexApplication.getInstance().component

    /**
     * Written by the initMixpanelInfo task; stays null when no current user is stored, and then
     * restartOnUiThread sends no logout event.
     */
    private var mixpanelProperties: JSONObject? = null

    /**
     * Starts as LOCAL and is replaced with the stored user's provider by initMixpanelInfo.
     */
    private var provider = Provider.LOCAL

    /**
     * Volatile because it is written in logOut on the caller's thread and in the delayed task on
     * the main thread, and read from any thread through isLoggingOut.
     */
    @Volatile private var loggingOut = false

    private val evictCacheRunnable = EvictCacheRunnable
    private val removeDownloadsRunnable: Runnable
    private val logoutRunnable: Runnable
    private val exceptionLogger: ExceptionLogger

    /**
     * A var because restartOnUiThread shuts it down and logOut must then replace it; one thread
     * keeps tasks in submission order.
     */
    private var executor = Executors.newSingleThreadExecutor()

    init {

        // Must be assigned before initMixpanelInfo, whose task passes exceptionLogger to
        // MixpanelPropertyBuilder.
        exceptionLogger = commonFactory.exceptionLogger
        // Queued before any logOut task, so provider is set by the time logoutRunnable runs on the
        // same thread.
        initMixpanelInfo(executor)
        removeDownloadsRunnable = CancelDownloadsRunnable
        // Reads provider when it runs, not when built, so it sees the value loaded by
        // initMixpanelInfo.
        logoutRunnable = Runnable {
            when (provider) {
                Provider.PLAYON, Provider.LOCAL -> Log.d(TAG, " logOut from LOCAL SYSTEM")
                Provider.FACEBOOK -> LoginManager.getInstance().logOut()
                else -> Log.e(TAG, " logOut FAIL; Unknown Provider = " + provider.toString())

            }
        }

    }

    fun isLoggingOut(): Boolean = loggingOut

    @Synchronized
    fun deleteServerToken(accessToken: AuthStorage) {
        val serverToken = accessToken.getPreviousAccessToken()
        if (serverToken != null && serverToken.isNotEmpty()) {
            val tokenDeleteCallback = TokenDeleteCallback(accessToken)
            LogoutCleaner.deleteAccessToken(serverToken, tokenDeleteCallback)
        }
    }

    @Synchronized
    fun logOut(event: String?, activity: Activity) {

        if (loggingOut) {
            Log.w(TAG, " Skipping log out; Currently executing")
            return
        }

        // execute on a shut-down executor is rejected, so a fresh one is made. initMixpanelInfo is
        // not re-queued, so provider and the properties keep their earlier values.
        if (executor.isShutdown) {
            executor = Executors.newSingleThreadExecutor()
        }

        loggingOut = true

        executor.execute(ClearCrashlyticsUserRunnable(event))
        executor.execute(logoutRunnable)
        executor.execute(evictCacheRunnable)
        // Clears downloads through LogoutCleaner; the next task, despite its field name, clears
        // pre-roll files.
        executor.execute(RemoveDownloadsRunnable(activity))
        executor.execute(removeDownloadsRunnable)
        executor.execute(ClearAppDataRunnable(activity))

        // Preferences are read on the caller's thread; the reset itself runs later on the
        // executor.
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val walkthroughCounter = PreferencesWalkthroughCounter(defaultSharedPreferences)
        executor.execute(ResetWalkthroughRunnable(walkthroughCounter))

        // Both server outcomes restart the app and clear the stored token. A null token skips the
        // server call and only restarts. Notifications are cancelled in every branch.
        executor.execute(Runnable {
            val accessToken = commonFactory.authStorage
            val accessTokenString = accessToken.getAccessToken()
            if (accessTokenString != null) {
                LogoutCleaner.deleteAccessToken(accessTokenString, object : LogoutCleaner.TokenDeletionListener {

                    override fun onError() {
                        Log.d(TAG, "onServerTokenDeleteFailed")
                        restartOnUiThread(activity)
                        accessToken.clearAccessToken()
                    }

                    override fun onSuccess(v: Void?) {
                        Log.d(TAG, "onTokenDeleted")
                        restartOnUiThread(activity)
                        accessToken.clearAccessToken()
                    }
                })
            } else {
                // A null token is taken to mean a logout already happened.
                Log.e(TAG, "WARNING: Second logout!!! Deleting accessToken skipped; token == null")
                restartOnUiThread(activity)
            }
            NotificationSenderFactory.create(activity).cancelAll()
        })
        // Still runs after restartOnUiThread calls shutdown, since shutdown lets already queued
        // tasks finish.
        executor.execute(ClearPreferencesRunnable(activity))
    }

    /**
     * Does nothing unless a logout is in progress. Otherwise it posts a main-thread task 70 ms
     * later that deletes the Realm files. Realm.deleteRealm throws IllegalStateException while
     * instances are open. The task then logs the live activities, reports the exception and falls
     * back to emptying all tables. The finally clears loggingOut in every case, which lets the
     * next logOut run.
     */
    fun deleteRealmDelayed(activity: Activity) {

        if (!loggingOut) {
            return
        }

        val mainHandler = Handler(activity.mainLooper)
        // Milliseconds, the unit postDelayed takes.
        val responseTimeout = 70L
        val delayedRunnable = Runnable {
            try {
                Log.e("Realm", " Realm deleted; " + activity.toString() + " thread = " + Thread.currentThread().id)
                val configuration = SyvonexApplication.getInstance().realmConfig
                Realm.deleteRealm(configuration)
            } catch (e: IllegalStateException) {
                val application = SyvonexApplication.getInstance2()

                val stackList = application.activityStack
                if (stackList != null) {
                    exceptionLogger.logMessage(TAG, "Sending all activity list for debugging realm deleting error")
                    // Weak references; activities already collected are skipped.
                    for (weakReference in stackList) {
                        val stackActivity = weakReference.get()
                        if (stackActivity != null) {
                            exceptionLogger.logMessage(TAG, "activity = " + stackActivity.getLocalClassName())
                        }
                    }
                }

                exceptionLogger.logException(e)
                DeleteRealmTask().execute()
            } finally {
                loggingOut = false
            }
        }

        mainHandler.postDelayed(delayedRunnable, responseTimeout)
    }

    /**
     * Resets the saved clips count to 0.
     */
    private class ClearPreferencesRunnable internal constructor(private val activity: Activity) : Runnable {

        override fun run() {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            ClipsCountPreferences(sharedPreferences).saveCount(0)
        }
    }

    /**
     * Stateless, so one shared instance is enough; empties the application's bitmap cache.
     */
    private object EvictCacheRunnable : Runnable {

        override fun run() {
            SyvonexApplication.getInstance().getBitmapCache().evictAll()
        }
    }

    /**
     * Blanks the Crashlytics user name and identifier; the event is only logged.
     */
    private class ClearCrashlyticsUserRunnable internal constructor(private val logOutEvent: String?) : Runnable {

        override fun run() {
            Log.d(TAG, " LogOutEvent = " + logOutEvent)
            Crashlytics.setUserName("")
            Crashlytics.setUserIdentifier("")
        }
    }

    /**
     * Hands local data clearing to RealmDbHelper with the activity as context.
     */
    private class ClearAppDataRunnable internal constructor(private val activity: Activity) : Runnable {

        override fun run() {
            RealmDbHelper.logoutWithContext(activity)
        }
    }

    /**
     * Used by deleteServerToken: success clears the stored token, while an error only logs and
     * leaves it in place.
     */
    class TokenDeleteCallback internal constructor(private val accessToken: AuthStorage) : LogoutCleaner.TokenDeletionListener {

        override fun onSuccess(v: Void?) {
            Log.d(TAG, "onTokenDeleted")
            accessToken.clearAccessToken()
        }

        override fun onError() {
            Log.d(TAG, "onServerTokenDeleteFailed")
        }
    }

    /**
     * Fallback when the Realm files cannot be deleted: removes every object in one transaction on
     * the Realm that perform receives.
     */
    private class DeleteRealmTask : RealmRunnable(TAG) {

        override fun perform(realm: Realm) {
            realm.executeTransaction(DeleteAllTransaction)
        }

        object DeleteAllTransaction : Realm.Transaction {

            override fun execute(realm: Realm) {
                realm.deleteAll()
            }
        }
    }

    /**
     * Writes 0 to each of the eight walkthrough conditions through the shared preference store.
     */
    inner class ResetWalkthroughRunnable internal constructor(private val walkthroughCounter: IntPreferenceStore) : Runnable {

        override fun run() {
            TagClickedCondition(0, 0, walkthroughCounter).setValue(0)
            ClipClickedCondition(0, 0, walkthroughCounter).setValue(0)
            TimelineWalkthroughShowedCondition(0, 0, walkthroughCounter).setValue(0)
            TimelineWalkthroughClickedCondition(0, 0, walkthroughCounter).setValue(0)
            ClipFromTagWalkthroughShowedCondition(0, 0, walkthroughCounter).setValue(0)
            ClipFromTagWalkthroughClickedCondition(0, 0, walkthroughCounter).setValue(0)
            OffsetIndicatorWalkthroughShowedCondition(0, 0, walkthroughCounter).setValue(0)
            OffsetIndicatorWalkthroughClickedCondition(0, 0, walkthroughCounter).setValue(0)
        }
    }

    /**
     * Opens its own default Realm on the executor thread, since Realm instances are confined to
     * their thread. The finally closes it even if clearDownloads throws.
     */
    private class RemoveDownloadsRunnable internal constructor(private val activity: Activity) : Runnable {

        override fun run() {
            var realm: Realm? = null
            try {
                realm = Realm.getDefaultInstance()
                Log.d("Realm", "Logout realm opened in: " + "removeDownloadsRunnable. Thread:" + Thread.currentThread().id)
                LogoutCleaner.clearDownloads(activity, realm!!)
            } finally {
                if (realm != null && !realm!!.isClosed) {
                    realm!!.close()
                    Log.d("Realm", "Logout realm closed in: " + "removeDownloadsRunnable. Thread:" + Thread.currentThread().id)
                }
            }
        }
    }

    /**
     * Same open-and-close pattern; clears all pre-roll files through the FileDownloader instance.
     */
    private object CancelDownloadsRunnable : Runnable {

        override fun run() {
            var realm: Realm? = null
            try {
                realm = Realm.getDefaultInstance()
                Log.d("Realm", "Logout realm opened in: " + "removeDownloadsRunnable. Thread:" + Thread.currentThread().id)
                val preRollManager = PreRollManager(realm!!)
                preRollManager.clearAllFiles(FileDownloader.getImpl())
            } finally {
                if (realm != null && !realm!!.isClosed) {
                    realm!!.close()
                    Log.d("Realm", "Logout realm closed in: " + "removeDownloadsRunnable. Thread:" + Thread.currentThread().id)
                }
            }
        }
    }

    /**
     * On the UI thread it finishes the activity and, when properties exist, tracks and flushes the
     * logout event. It then starts StartActivity with CLEAR_TASK and NEW_TASK so the old task is
     * dropped, and finally shuts down the executor.
     */
    private fun restartOnUiThread(activity: Activity) {
        activity.runOnUiThread(Runnable {
            activity.finish()

            if (mixpanelProperties != null) {
                val analytics = commonFactory.getAnalytics()
                analytics.track(LOGOUT_EVENT_ANALYTICS, mixpanelProperties)
                analytics.flush()
            }

            val intent = Intent(activity, StartActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            executor.shutdown()
        })
    }


    /**
     * Reads the current user on the given executor. If one exists, it builds properties holding
     * role and provider and maps the provider string to a Provider; otherwise both fields keep
     * their values. The Realm is closed in finally.
     */
    private fun initMixpanelInfo(service: ExecutorService) {
        service.submit(Runnable {
            val realm = Realm.getDefaultInstance()
            Log.d("Realm", "Logout realm opened in: " + "initMixpanelInfo . Thread: " + Thread.currentThread().id)
            try {
                val clubRealmStore = ClubRealmStore(realm)
                val userModel = clubRealmStore.getCurrentUserInfo()
                if (userModel != null) {
                    mixpanelProperties = MixpanelPropertyBuilder(exceptionLogger)
                            .putString("UserRole", userModel.role)
                            .putString("Provider", userModel.provider)
                            .properties
                    provider = Provider.fromString(userModel.provider)
                }
            } finally {
                if (!realm.isClosed) {
                    realm.close()
                    Log.d("Realm", "Logout realm closed in: " + "initMixpanelInfo. Thread:" + Thread.currentThread().id)
                }
            }
        })
    }

    companion object {
        private const val TAG = "LogoutService"
        private const val LOGOUT_EVENT_ANALYTICS = "UserLogout"
    }
}
