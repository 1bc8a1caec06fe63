/*
 * Background job that loads a cut clip through CutClipLoadPresenter and reports the outcome as a
 * toast or a notification. onStartJob reads the clip id from extras laid out by buildClipBundle
 * and hands it to the presenter, which answers through the ClipEventView methods. Each start
 * increments pendingJobCount and each finishing callback decrements it. jobFinished is called for
 * the most recently started job once the count reaches zero or below. A missing clip id finishes
 * the job at once.
 */
package com.syvonex.player.service

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.panorama.clips2.ClipEventView
import com.syvonex.player.core.presentation.panorama.clips2.CutClipLoadPresenter
import com.syvonex.player.notification.NotificationSenderFactory
import com.syvonex.player.ui.playback.PlaybackHelper
import syvonex.socialgoal.R
import java.util.UUID

class CutClipHandlerJob : JobService(), ClipEventView {

    /**
     * Built on first use rather than during construction, when the service's base context is not
     * yet attached.
     */
    private val notificationHelper by lazy { NotificationSenderFactory.create(this) }

    private val commonFactory: ServiceLocator
    private var pendingJobCount: Int = 0
    private var currentJob: JobParameters? = null
    private val presenter: CutClipLoadPresenter

    /**
     * Dependencies come from the application singleton during construction, so the application
     * instance must already exist when the job is created.
     */
    init {
        val app = SyvonexApplication.getInstance()
        commonFactory = app.component

        val exceptionProcessor = commonFactory.errorProcessor
        val apiHelper = commonFactory.apiHelper
        val apiService = commonFactory.authStorage
        val eventSchedulers = commonFactory.schedulerProvider
        val authApi = commonFactory.apiClientFactory

        presenter = CutClipLoadPresenter(this, exceptionProcessor, apiHelper, apiService, eventSchedulers, authApi)
    }

    override fun showClipFinished(clipId: String?) {
        Log.d(TAG, "onCutClipReceivedFailed: ")
        commonFactory.toastProvider.showDelayed(R.string.push_cloud_clipping_failed,
                Toast.LENGTH_LONG, 1, 0.75f)
        finishJob()
    }

    override fun showClipStarted(clipId: String?) {
        Log.d(TAG, "onCutClipReceivedFailed: ")
        commonFactory.toastProvider.showDelayed(R.string.push_cloud_clipping_failed,
                Toast.LENGTH_LONG, 1, 0.75f)
        finishJob()
    }

    override fun showClipWithExtras(personalClip: PersonalClip, bundle: Bundle?) {
        Log.d(TAG, "onCutClipReceived: $personalClip")

        // No notification is posted while this clip is already playing, but the job is still
        // finished.
        if (!PlaybackHelper.isPersonalClipPlaying(personalClip)) {
            // Show notification on success
            val notificationText = bundle?.getString(extraNotificationMessage)
            // A random request code keeps each PendingIntent distinct, so one-shot intents from
            // earlier notifications are not matched and reused. The same value is passed along
            // with the notification.
            val requestId = UUID.randomUUID().hashCode()
            // Tapping the notification starts CutClipHandlerService with this clip.
            val actionIntent = CutClipHandlerService.createIntent(this, personalClip)
            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val actionPendingIntent = PendingIntent.getService(this, requestId,
                    actionIntent, PendingIntent.FLAG_ONE_SHOT)
            notificationHelper.cancelAll() // clear previous notifications
            val title = getString(
                    if (personalClip.eventLabel == EventLabel.REMOTE_CLIPS) {
                        R.string.push_cloud_clipping_success
                    } else {
                        R.string.push_cloud_highlight_success
                    }
            )

            notificationHelper.showSilent(title, notificationText, requestId,
                    actionPendingIntent, ENTITY_TYPE_CUT_CLIP)
        }
        finishJob()
    }

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        currentJob = jobParameters
        // Extras must be present; a job scheduled without them throws here.
        val extras = jobParameters.extras!!
        // This is counted before the id check because showClipFinished calls finishJob,
        // which decrements.
        registerJob()

        val clipId = extras.getString(extraClipId)
        if (clipId != null) {
            presenter.loadCutClip(clipId, extras)
            // Returning true keeps the job running until a presenter callback reaches finishJob.
            return true
        } else {
            showClipFinished(clipId)
            return false
        }
    }

    /**
     * The job is never rescheduled when stopped early.
     */
    override fun onStopJob(jobParameters: JobParameters) = false

    /**
     * Synchronized with registerJob so counts are not lost between threads. For example, two
     * starts raise the count to 2; the first callback drops it to 1, and only the second reaches 0
     * and calls jobFinished.
     */
    @Synchronized
    private fun finishJob() {
        pendingJobCount--
        if (pendingJobCount <= 0) {
            currentJob?.let { jobFinished(it, false) }
        }
    }

    @Synchronized
    private fun registerJob() {
        pendingJobCount++
    }

    override fun showError(error: String) {
        commonFactory.toastProvider.showText(error, Toast.LENGTH_LONG, 1)
        Log.e(TAG, error)
    }

    override fun showEmpty() {
    }

    companion object {

        private val TAG = CutClipHandlerJob::class.java.simpleName.toString()

        private val extraClipId = "extraClipId"
        private val extraNotificationMessage = "extraNotificationMessage"
        private const val ENTITY_TYPE_CUT_CLIP = "clip-created"

        /**
         * The keys match the ones onStartJob and showClipWithExtras read back.
         */
        fun buildClipBundle(clipId: String, message: String): Bundle {
            val bundle = Bundle()
            bundle.putString(extraClipId, clipId)
            bundle.putString(extraNotificationMessage, message)
            return bundle
        }
    }
}
