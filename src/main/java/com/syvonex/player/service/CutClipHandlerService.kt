/*
 * Started service that handles a tap on a clip-created or highlight-created notification.
 * createIntent packs the clip with an operation-mode start option. onStartCommand then logs the
 * matching analytics event and either queues or shows an edit-clip dialog on the current activity,
 * or opens the navigation screen. activeOperations counts work in progress, and the service stops
 * itself once endOperation brings the count to zero or below. Any other start option is an error:
 * debug builds throw, other builds show a toast and log it.
 */
package com.syvonex.player.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.ToastProvider
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.analytics.push.ClipCreatedPushClickedEvent
import com.syvonex.player.core.analytics.push.HighlightCreatedPushClickedEvent
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.ui.event.editclipdialog.EditClipDialogFragment
import com.syvonex.player.ui.main.NavigationActivity
import syvonex.socialgoal.R

class CutClipHandlerService : Service() {
    private val commonFactory: ServiceLocator
    private val exceptionLogger: ExceptionLogger
    private val toastProvider: ToastProvider

    /**
     * Counts commands still being handled. beginOperation and endOperation must be paired on each
     * path that returns normally, or the service never stops.
     */
    private var activeOperations: Int = 0

    init {
        val app = SyvonexApplication.getInstance()
        commonFactory = app.component
        exceptionLogger = commonFactory.exceptionLogger
        toastProvider = commonFactory.toastProvider
    }

    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("use startService")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // A missing option defaults to -1, which falls into the error branch.
            val startOption = it.getIntExtra(extraStartOption, -1)

            when (startOption) {
                EXTRA_OPERATION_MODE -> {
                    beginOperation()

                    val eventTracker = commonFactory.analytics
                    // The clip extra must be present; createIntent always adds it under this key.
                    val personalClip = it.getParcelableExtra<PersonalClip>(personalClip)!!

                    if (personalClip.eventLabel == EventLabel.REMOTE_CLIPS) {
                        val clipId = personalClip.clipId
                        val clipCreatedPushClicked = ClipCreatedPushClickedEvent(clipId)
                        clipCreatedPushClicked.sendToMixpanel(eventTracker, MixpanelPropertyBuilder(exceptionLogger))

                        val app = SyvonexApplication.getInstance2()
                        val activity = app.currentActivity as AppCompatActivity?
                        val fragment = EditClipDialogFragment.newInstance(personalClip)
                        // When the application already holds a dialog, nothing is opened and only
                        // an error is logged.
                        if (!app.hasDialog()) {
                            if (activity != null) {
                                // This intent relaunches the same activity class. It is used only
                                // when the fragment manager has already saved state.
                                val intentForActivity = Intent(activity, activity.javaClass)
                                intentForActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                // Queued before checking fragment state, so the application holds
                                // the dialog whether the activity is relaunched or the dialog is
                                // shown directly.
                                app.queueDialogFragment(fragment, DIALOG_TAG)

                                // Once state is saved, committing a fragment transaction throws
                                // IllegalStateException, so the activity is restarted instead of
                                // showing the dialog now.
                                if (activity.supportFragmentManager.isStateSaved) {
                                    startActivity(intentForActivity)
                                    // This returns early, so the operation is ended here first.
                                    endOperation()
                                    return Service.START_NOT_STICKY
                                } else {
                                    app.showDialogFragment(activity.getSupportFragmentManager(),
                                            fragment, DIALOG_TAG)
                                }
                            } else {
                                // No activity in foreground: queue the dialog and open the navigation screen
                                app.queueDialogFragment(fragment, DIALOG_TAG)
                                val playerIntent = NavigationActivity.createIntent(this, 10, 0)
                                playerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(playerIntent)
                            }
                        } else {
                            Log.e(CutClipHandlerService::class.java.simpleName, "We can't work with blocked app; Update it first")
                        }
                    } else if (EventLabel.PERSONAL_HIGHLIGHT == personalClip.eventLabel
                            || EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS == personalClip.eventLabel) {
                        val clipId = personalClip.clipId
                        val highlightCreatedPushClicked = HighlightCreatedPushClickedEvent(clipId)
                        highlightCreatedPushClicked.sendToMixpanel(eventTracker, MixpanelPropertyBuilder(exceptionLogger))

                        val playerIntent = NavigationActivity.createIntent(this, 10, 0)
                        playerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(playerIntent)
                    }

                    // Ends the operation for every label path that did not return early.
                    endOperation()
                }
                else -> {
                    beginOperation()

                    val message = "Can't perform operation; startOption = $startOption"
                    Log.e(CutClipHandlerService::class.java.simpleName, message)
                    val error = IllegalStateException(message)

                    val app = SyvonexApplication.getInstance()
                    // Debug builds are detected from the base URL and throw on an unknown option.
                    // Other builds show a toast, log the error and end the operation.
                    if (SystemUtils.isDebugBuild(app.baseUrl)) {
                        throw error
                    } else {
                        toastProvider.showDelayed(R.string.application_error, Toast.LENGTH_LONG, 1, 0.18f)
                        exceptionLogger.logException(error)
                        endOperation()
                    }
                }
            }
        }
        // The system does not restart the service after killing it.
        return Service.START_NOT_STICKY
    }

    /**
     * Synchronized with beginOperation. For example, two overlapping commands raise the count to
     * 2, and stopSelf runs only when the second one ends.
     */
    @Synchronized
    private fun endOperation() {
        activeOperations--
        if (activeOperations <= 0) {
            stopSelf()
        }
    }

    @Synchronized
    private fun beginOperation() {
        activeOperations++
    }

    companion object {
        //Extras
        val extraStartOption = "extraStartOption"
        private val personalClip = "personalClip"
        private val EXTRA_OPERATION_MODE = 0x02
        private val DIALOG_TAG = "save_cut_clip_dialog"

        /**
         * Builds the intent that CutClipHandlerJob's notification fires. The start option selects
         * the clip-handling branch in onStartCommand.
         */
        fun createIntent(context: Context, personalClip: PersonalClip): Intent {
            val intent = Intent(context, CutClipHandlerService::class.java)
            intent.putExtra(extraStartOption, EXTRA_OPERATION_MODE) //Operation mode
            intent.putExtra(CutClipHandlerService.personalClip, personalClip)
            return intent
        }
    }
}
