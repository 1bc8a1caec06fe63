/*
 * Polls download progress on a Timer and pushes it to registered views on the main thread.
 * registerView records a listener per event id and starts the periodic task. Each tick reads that
 * id's event downloads and personal clip from Realm and sums their byte counts from the platform
 * DownloadManager into a DownloadingEvent. It then posts a ProgressNotifier per id and drops ids
 * whose downloads are all finished. When no views remain, onDetach cancels the task, closes Realm
 * on the timer thread and then cancels the timer. The running flag is set by the first tick, not
 * by onAttach.
 */
package com.syvonex.player.presentation.download

import android.app.DownloadManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.syvonex.player.c.RealmClipStore
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.database.repository.RealmPersonalClipRepository
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.DownloadingEvent
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.util.DurationTracker
import io.realm.Realm
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class DownloadProgressPresenter: Presenter {

    companion object {
        private const val LOG_TAG = "LoadProgressShowingPresenter"
    }

    /**
     * Rebuilt on every tick and keyed by event uniqueId or clip id; each entry sums the bytes of
     * all files under that key.
     */
    private val downloadingEvents: HashMap<String, DownloadingEvent> = hashMapOf()
    private val downloadManager: DownloadManager
    private val updateIntervalMs: Long
    private val timer: Timer
    /**
     * Set true by each refresh tick and false by onDetach; refreshDownloads leaves mid-loop once
     * it turns false.
     */
    private val running = AtomicBoolean(false)
    /**
     * Set by registerView so the next tick closes and reopens the Realm instance before querying.
     */
    private val reloadPending = AtomicBoolean(false)

    /**
     * Opened lazily by refreshDownloads and closed by it or by stopTask, all on the timer's single
     * thread, as Realm instances are confined to the thread that opened them.
     */
    private var realm: Realm? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var updateTask: TimerTask? = null
    /**
     * Concurrent map because the timer thread reads and removes entries while other threads
     * register and unregister views.
     */
    private val viewsByEventId = ConcurrentHashMap<String, DownloadingListener>()
    /**
     * Scheduled on the timer so the Realm is closed on the same thread that opened it.
     */
    private val stopTask = object : TimerTask() {
        override fun run() {
            closeRealm()
        }
    }

    /**
     * Defaults to a one-second refresh interval.
     */
    constructor(manager: DownloadManager, timer: Timer): this(manager, timer, 1000L)

    constructor(
        manager: DownloadManager,
        timer: Timer,
        updateIntervalMs: Long
    ) {
        this.downloadManager = manager
        this.updateIntervalMs = updateIntervalMs
        this.timer = timer
    }

    private fun closeRealm() {
        realm?.takeUnless { it.isClosed }?.close()
    }

    /**
     * Replaces any earlier task and runs refreshDownloads at once and then every updateIntervalMs;
     * a tick that ends with no views posts onDetach to the main thread.
     */
    override fun onAttach() {
        Log.d(LOG_TAG, "start: ")
        updateTask?.cancel()
        updateTask = object : TimerTask() {
            override fun run() {
                refreshDownloads()
                if (viewsByEventId.isEmpty())
                    mainHandler.post {
                        onDetach()
                    }
            }
        }
        timer.scheduleAtFixedRate(updateTask, 0L, updateIntervalMs)
    }

    /**
     * Acts only after a tick has set running. It clears all views, closes Realm 10 ms later on the
     * timer thread and cancels the timer 50 ms later from the main thread, after stopTask has had
     * time to run.
     */
    override fun onDetach() {
        if (running.get()) {
            Log.d(LOG_TAG, "destroy: ")
            running.set(false)
            updateTask?.cancel()
            viewsByEventId.clear()
            timer.schedule(stopTask, 10L)
            mainHandler.postDelayed({timer.cancel()}, 50L)
        }
    }

    /**
     * A second listener for the same id overwrites the first. onAttach runs only while no tick has
     * set running, so a call before the first tick cancels and reschedules the task.
     */
    fun registerView(eventId: String, view: DownloadingListener) {
        viewsByEventId[eventId] = view
        reloadPending.set(true)
        if (!isRunning())
            onAttach()
    }

    /**
     * Removes the entry under eventId if it holds this view, otherwise the first entry under any
     * id that holds it; an empty map then detaches the presenter.
     */
    fun unregisterView(eventId: String, view: DownloadingListener) {
        Log.d(LOG_TAG, "enoughForMe: $eventId .View:$view")
        if (viewsByEventId[eventId] != view) {
            val it = viewsByEventId.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                if (entry.value == view) {
                    Log.d(LOG_TAG, "enoughForMe: Remove from iterator: $eventId .View: $view")
                    it.remove()
                    break
                }
            }
        } else {
            Log.d(LOG_TAG, "enoughForMe: Remove$view")
            viewsByEventId.remove(eventId)
        }
        if (viewsByEventId.isEmpty())
            onDetach()
        Log.d(LOG_TAG, "enoughForMe: $eventId")
    }

    fun isRunning() = running.get()

    /**
     * Iterates through list of downloads and sends UI update.
     */
    private fun refreshDownloads() {
        DurationTracker.stopTimer(LOG_TAG)
        running.set(true)
        // A pending reload discards the current Realm so a fresh default instance is fetched
        // below.
        with(reloadPending) {
            if (get()) {
                set(false)
                closeRealm()
                realm = null
            }
        }

        if (realm == null)
            realm = Realm.getDefaultInstance()
        val realmAdapter = EventCache(realm!!)

        // Process each event
        val key = viewsByEventId.keys.iterator()
        // Cleared each tick because updateFromDownloadManager adds to the totals rather than
        // assigning them.
        downloadingEvents.clear()
        while (key.hasNext()) {
            val eventId = key.next()
            val events = realmAdapter.queryDownloadsById(eventId)
            Log.d(LOG_TAG, "run: Events from DB. Key:$eventId .Events:${events.size}")
            events.forEach { eventModel ->
                if (!running.get()) {
                    Log.d(LOG_TAG, "run: Exiting..")
                    return
                }
                val event = EventMapper.fromModel(eventModel) ?: run {
                    Log.w(LOG_TAG, "run: Can not map event from this model: $eventModel")
                    return@forEach
                }
                Log.d(
                    LOG_TAG,
                    "run: ${event.name}. ID:${event.uniqueId}. File size:${event.fileSize}" +
                            "Type:${event.downloadType} DownloadId: ${event.downloadId}"
                )

                // Models sharing a uniqueId share one DownloadingEvent, so their byte counts are
                // summed.
                var downloadingEvent = downloadingEvents[event.uniqueId]
                if (downloadingEvent == null) {
                    downloadingEvent = DownloadingEvent()
                    downloadingEvents[event.uniqueId] = downloadingEvent
                }
                downloadingEvent.addOrReplaceEvent(event)
                updateFromDownloadManager(event, downloadingEvent)
            }

            // Process clip
            val clipAdapter = RealmClipStore(realm!!, LOG_TAG)
            Log.d(LOG_TAG, "update: size: ${clipAdapter.getAllDownloads().size}")
            // Its timestamp and subtitle values are copied onto the personal clip below as
            // downloadId and hdLocalPath.
            val clip = clipAdapter.findDownloadById(eventId)
            if (clip == null) {
                Log.d(LOG_TAG, "update: Download clip is null")
                // Ids without a clip download or clip row keep only their event downloads.
                continue
            }

            val clipRepo = RealmPersonalClipRepository(realm!!, LOG_TAG)
            val clipModel = clipRepo.findClipById(eventId)
            if (clipModel == null) {
                Log.d(LOG_TAG, "update: clip is null")
                continue
            }
            val personalClip = PersonalClipMapper.toPersonalClip(clipModel)
            personalClip.downloadId = clip.timestamp
            personalClip.hdLocalPath = clip.subtitle
            val downloadingEvent = downloadingEvents.getOrPut(eventId) { DownloadingEvent() }
            downloadingEvent.addOrReplaceEvent(personalClip)
            updateFromDownloadManager(personalClip, downloadingEvent)
        }

        // Notify UI about all changes
        Log.d(LOG_TAG, "update: $downloadingEvents")
        // Walks an explicit iterator so finished entries can be removed during the loop.
        val it = downloadingEvents.keys.iterator()
        while (it.hasNext()) {
            val key = it.next()
            val downloadingEvent = downloadingEvents[key] ?: return
            Log.d(LOG_TAG, "run: key:$key . CurrentProgress:${downloadingEvent.downloaded}" +
                    ". Total:${downloadingEvent.total}")
            val view = viewsByEventId[key]
            // Posted even when no view is registered under key; ProgressNotifier then does
            // nothing.
            mainHandler.post(ProgressNotifier(view, key, downloadingEvent))
            // Finished ids leave both maps, so they are not polled again; once none remain, the
            // same tick posts onDetach.
            if (downloadingEvent.allDownloaded()) {
                Log.d(LOG_TAG, "update: All is downloaded. Removing item:$key" )
                viewsByEventId.remove(key)
                it.remove()
            }
        }
        DurationTracker.startTimer(LOG_TAG)
    }

    /**
     * Updates the downloading event and the event from DownloadManager.
     */
    private fun updateFromDownloadManager(event: Event, downloadingEvent: DownloadingEvent) {
        // Queries one download by id; an id the manager no longer knows gives an empty cursor and
        // leaves the totals unchanged.
        val query = DownloadManager.Query()
        query.setFilterById(event.downloadId)
        val cursor = downloadManager.query(query)
        if (cursor != null && cursor.moveToFirst()) {
            // Adding download progress
            val currentSize = cursor.getLong(
                cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            )
            val currentTotal = cursor.getLong(
                cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            )
            // Accumulates across files: two downloads at 300 of 1000 and 500 of 2000 bytes give
            // 800 of 3000 for the entry.
            downloadingEvent.downloaded = downloadingEvent.downloaded + currentSize
            downloadingEvent.total = downloadingEvent.total + currentTotal

            // Update if needed
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    // Clearing downloadId marks the model as no longer tracked. The size is then
                    // read from the file for downloadType: 0 uses hdLocalPath only when set, 1
                    // uses panoLocalPath, 2 uses highlightLocalPath; other types keep their size.
                    event.downloadId = 0L
                    when (event.downloadType) {
                        0 -> {
                            if (event.hdLocalPath != null)
                                event.fileSize = File(event.hdLocalPath).length()
                        }
                        1 -> {
                            event.fileSize = File(event.panoLocalPath).length()
                        }
                        2 -> {
                            event.fileSize = File(event.highlightLocalPath).length()
                        }
                    }
                }
                DownloadManager.STATUS_FAILED -> {
                    // A failed download is cleared and marked not downloaded; other statuses only
                    // add their progress.
                    event.downloadId = 0L
                    event.isDownloaded = false
                }
            }
            cursor.close()
        } else if (cursor != null) {
            cursor.close()
        } else {
            Log.w(
                LOG_TAG, " No processing downloads. Stopping update UI."
            )
        }
    }

    /**
     * Runnable is using for sending downloads update to UI.
     */
    private class ProgressNotifier(
        private val view: DownloadingListener?,
        private val eventId: String, private val event: DownloadingEvent
    ): Runnable {

        /**
         * Runs on the main thread through mainHandler; a null view is skipped.
         */
        override fun run() {
            view?.onDownloading(eventId,event)
        }
    }
}
