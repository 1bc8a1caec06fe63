/*
 * Shows a user's personal clips from local storage and refreshes them from the server. onAttach
 * reads local clips. When any label has timed out, the local subscriber starts a download: it
 * refetches as many clips as are stored, or fetches the first page. A finished download records
 * the time for each label, stores the next-page link under the joined labels, and reads local
 * clips again. loadFirstPage continues from that stored link, while resetClips clears it and the
 * times and starts over. Two subscriptions are kept, one for the local read and one for the
 * download, and each is cancelled before it is replaced.
 */
package com.syvonex.player.core.presentation.panorama.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.environment.EventLabelPrefs
import com.syvonex.player.core.api.environment.TimeoutHelper
import com.syvonex.player.core.database.model.PersonalClipModel
import com.syvonex.player.core.database.repository.DownloadRepository
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.clips.ClipsPageUseCase
import com.syvonex.player.core.clips.FetchCloudClipsUseCase
import com.syvonex.player.core.clips.PersonalClipsUseCase
import com.syvonex.player.core.util.SystemUtils

class ClipsPresenter(
        private val clipsService: ClipsApi,
        private val schedulersFactory: SchedulerProvider,
        private val paginationHelper: EventLabelPrefs,
        private val clipsProvider: Supplier<PersonalClipRepository>,
        private val downloadClipsProvider: Supplier<DownloadRepository>,
        private val timeoutHelper: TimeoutHelper,
        private var view: PersonalClipsView?,
        private val ownerId: String?,
        private val exceptionProcessor: ErrorProcessor,
        val pageSize: Int,
        private val statuses: List<String>,
        private val labels: List<EventLabel>)
    : Presenter {
    private var clipsSubscription: PersonalClipsUseCase? = null
    private var downloadSubscription: UseCase? = null
    /**
     * Key for the stored next-page link, built from each label's string with no separator, so the
     * same labels in another order give a different key.
     */
    private val labelsJoined = labels.joinToString("")

    init {
        // The view must be present when the presenter is built; it can only become null later
        // through onDetach.
        SystemUtils.checkNotNull(view, "View can not be null in constructor")
    }

    override fun onDetach() {
        clipsSubscription?.unsubscribe()
        downloadSubscription?.unsubscribe()
        view = null
    }

    fun loadFirstPage() {
        // With no stored link nothing is loaded.
        paginationHelper.getString(labelsJoined)?.let { loadClipsByUrl(it) }
    }

    fun resetClips() {
        // The link and every label's time are cleared before the request, so the download starts
        // from the beginning with a null url.
        paginationHelper.putString(null, labelsJoined)
        labels.forEach { timeoutHelper.resetTime(it) }
        loadClipsByUrl(null)
    }

    override fun onAttach() {
        loadLocalClips()
    }

    /**
     * True if at least one label has timed out; an empty label list gives false, so no download
     * starts.
     */
    private fun hasDownloadLabels() = labels.any { timeoutHelper.isTimedOut(it) }

    private fun loadLocalClips() {
        view?.let {
            clipsSubscription?.unsubscribe()
            clipsSubscription = PersonalClipsUseCase(clipsProvider, downloadClipsProvider,
                    schedulersFactory.io(), schedulersFactory.mainThread(), ownerId, labels, statuses)
            // The non-null assertion holds because the field was assigned just above.
            clipsSubscription!!.subscribe(LocalStorageSubscriber(it))
        }
    }

    private fun loadClipsByUrl(s: String?) {
        val currentView = view
        if (currentView != null) {
            // Each download marks the clips data as updating; RemoteStorageSubscriber calls
            // showData for it on both success and error.
            currentView.updateData(EventLabel.CLIPS)
            downloadSubscription?.unsubscribe()
            val clipsPageUseCase = ClipsPageUseCase(schedulersFactory.io(), schedulersFactory.mainThread(), clipsService,
                    clipsProvider, limit = pageSize, nextUrl = s, labels = labels, statuses = statuses)
            downloadSubscription = clipsPageUseCase
            clipsPageUseCase.subscribe(RemoteStorageSubscriber(currentView))
        }
    }

    /**
     * Refetches totalCount clips in pages of pageSize instead of following a stored link.
     */
    private fun loadClipsPage(totalCount: Int) {
        val currentView = view
        if (currentView != null) {
            currentView.updateData(EventLabel.CLIPS)
            downloadSubscription?.unsubscribe()
            val fetchCloudClipsUseCase = FetchCloudClipsUseCase(schedulersFactory.io(), schedulersFactory.mainThread(), clipsService, clipsProvider,
                    totalCount, pageSize, labels, statuses)
            downloadSubscription = fetchCloudClipsUseCase
            fetchCloudClipsUseCase.subscribe(RemoteStorageSubscriber(currentView))
        }
    }

    private inner class LocalStorageSubscriber(errorView: BaseView)
        : ErrorSubscriber<Any>(errorView, "LocalStorageSubscriber", exceptionProcessor) {

        @Suppress("UNCHECKED_CAST")
        override fun onNext(o: Any?) {
            handleLocalClips(o as List<PersonalClip>)
        }

        fun handleLocalClips(item: List<PersonalClip>) {
            // Stored clips are shown at once, before any download starts.
            view?.showPersonalClips(item)

            if (hasDownloadLabels()) {
                val size = item.size
                // With pageSize 20, 45 stored clips lead to loadClipsPage(45); 20 or fewer,
                // including exactly 20, fetch the first page with a null url.
                if (size > pageSize)
                    loadClipsPage(size)
                else
                    loadClipsByUrl(null)
            }
        }
    }


    private inner class RemoteStorageSubscriber(errorView: BaseView)
        : ErrorSubscriber<Any>(errorView, "RemoteStorageSubscriber", exceptionProcessor) {

        @Suppress("UNCHECKED_CAST")
        override fun onNext(o: Any?) {
            handleRemoteClips(o as MappedResponse<List<PersonalClipModel>>)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // Called after the error handling so the updating state set by updateData still ends.
            view?.showData(EventLabel.CLIPS)
        }

        fun handleRemoteClips(item: MappedResponse<List<PersonalClipModel>>) {
            // Times are recorded before loadLocalClips below runs hasDownloadLabels again.
            labels.forEach { timeoutHelper.recordTime(it) }
            // The next link is stored under the joined-label key, and loadFirstPage reads it
            // later.
            paginationHelper.putString(item.links.next, labelsJoined)
            loadLocalClips()
            view?.showData(EventLabel.CLIPS)
        }
    }

    companion object {
        /**
         * Pulls the scheduler, prefs, timeout helper and error processor from the ServiceLocator;
         * pageSize is 20 unless given, and statuses go before labels to match the constructor's
         * order.
         */
        fun create(factory: ServiceLocator, clipsService: ClipsApi, clipsProvider: Supplier<PersonalClipRepository>,
                   downloadClipRepositoryProvider: Supplier<DownloadRepository>, view: PersonalClipsView, ownerId: String?,
                   pageSize: Int = 20, labels: List<EventLabel>, statuses: List<String>): ClipsPresenter {
            val schedulersFactory = factory.schedulerProvider
            val paginationHelper = factory.eventLabelPrefs
            val timeoutHelper = factory.timeoutHelper
            val exceptionProcessor = factory.errorProcessor
            return ClipsPresenter(clipsService, schedulersFactory, paginationHelper, clipsProvider,
                    downloadClipRepositoryProvider, timeoutHelper, view, ownerId, exceptionProcessor, pageSize, statuses, labels)
        }
    }
}
