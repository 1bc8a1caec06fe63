/*
 * Deletes an event for the events screen and picks the path by where the event lives and whether
 * it is live. A local event is handled at once: its files are removed, its copy in the temporary
 * label map is reset, its cache entry is deleted and the view is told. A remote event goes through
 * a use case that stays in pendingUseCases until its subscriber completes. onDetach unsubscribes
 * and clears any use case still pending.
 */
package com.syvonex.player.core.presentation.events

import android.util.Log
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.usecase.event.GetEventUseCase
import com.syvonex.player.core.usecase.event.UpdateEventUseCase
import com.syvonex.player.core.subscriber.UseCase
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DeleteEventPresenter(private val view: EventsView?,
                           private val eventsHelper: EventCache,
                           private val factory: ServiceLocator) : Presenter {
    /**
     * Holds the use cases started by deleteEvent; each subscriber removes its own on completion,
     * and onDetach cancels the rest.
     */
    private val pendingUseCases = LinkedList<UseCase>()
    private val apiHelper = factory.apiHelper
    private val userId = factory.authStorage.getAccessToken()
    /**
     * Label-keyed event lists given by setTemporaryEvents; while this is null, every in-memory
     * list update is skipped.
     */
    private var temporaryEvents: Map<EventLabel, List<Event>>? = null
    override fun onAttach() {}
    override fun onDetach() {
        val iterator = pendingUseCases.iterator()
        while (iterator.hasNext()) {
            iterator.next().unsubscribe()
            iterator.remove()
        }
    }

    @JvmOverloads
    fun deleteEvent(event: Event, label: EventLabel? = null) {
        if (EventCache.isLocalEvent(event)) {
            deleteLocalFiles(event)
            resetDownloadState(event, label)
            notifyEventDeleted(event, label)
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getDefault()
            // Live means that now lies strictly between start and end, so an event starting
            // exactly now is not live. Example: start 10:00, end 12:00 and now 11:00 give isLive
            // true.
            val isLive = calendar.timeInMillis > event.startDate.time && calendar.timeInMillis < event.endDate.time
            if (isLive) {
                // A live event is ended one minute from now instead of being removed
                val endCalendar = Calendar.getInstance()
                endCalendar.timeInMillis = endCalendar.timeInMillis + TimeUnit.MINUTES.toMillis(1)
                event.endDate = Date(endCalendar.timeInMillis)
                // Mapped after endDate is changed, so eventData already carries the new end time.
                val eventData = EventMapper.fromEventToData(event)
                // Only the end time goes into the update payload; gameInfo and system are nulled,
                // and the service is built with a Gson selected with serializeNulls = false.
                val endTimeData = EventData()
                endTimeData.endTime = eventData.endTime
                val createUpdateEventData = CreateUpdateEventData(endTimeData)
                createUpdateEventData.gameInfo = null
                createUpdateEventData.system = null
                // Nothing is sent when view is null, and the view also serves as the subscriber's
                // error view.
                view?.apply {
                    val eventService: EventApi = factory.apiClientFactory.createService(apiHelper, EventApi::class.java, userId, GsonHolder.selectGson(serializeNulls = false))
                    val updateEventUseCase = UpdateEventUseCase(eventData, createUpdateEventData, eventService)
                    pendingUseCases.add(updateEventUseCase)
                    updateEventUseCase.subscribe(DeleteLiveEventSubscriber(this, updateEventUseCase, event))
                }
            } else {
                view?.apply {
                    // The non-live path fetches the event by uniqueId with the default Gson; the
                    // in-memory and cache cleanup happens in DeleteEventSubscriber once an item
                    // arrives.
                    val getEventUseCase = GetEventUseCase(event.uniqueId, factory.apiClientFactory.createService(apiHelper, EventApi::class.java, userId, GsonHolder.getGson()))
                    pendingUseCases.add(getEventUseCase)
                    getEventUseCase.subscribe(DeleteEventSubscriber(this, getEventUseCase, event))
                }
            }
        }
    }

    fun setTemporaryEvents(temporaryEventsList: Map<EventLabel, List<Event>>) {
        temporaryEvents = temporaryEventsList
    }

    private fun notifyEventDeleted(event: Event) {
        eventsHelper.deleteByKey(EventMapper.findEventModelKey(event))
        view?.showEventDetails(event)
    }

    private fun notifyEventDeleted(event: Event, label: EventLabel?) {
        eventsHelper.deleteByKey(EventMapper.findEventModelKey(event))
        view?.showEvent(event, label)
    }

    private fun deleteLocalFiles(event: Event) {
        // Downloaded videos drop every downloaded variant. A clip drops one media file, the HD
        // path if set and otherwise the pano path, plus its thumbnail. Any other label deletes no
        // files.
        if (event.eventLabel == EventLabel.DOWNLOADED_VIDEOS) {
            deleteFile(event.hdLocalPath)
            deleteFile(event.panoLocalPath)
            deleteFile(event.highlightLocalPath)
        } else if (event.eventLabel == EventLabel.MY_CLIPS) {
            deleteFile(if (event.hdLocalPath != null) event.hdLocalPath else event.panoLocalPath)
            deleteFile(event.thumbnailPath)
        }
    }

    private fun deleteFile(localPath: String?) {
        if (localPath == null) return
        val file = File(localPath)
        // A missing file short-circuits before delete, so a missing file and a failed delete are
        // both only logged.
        if ((!file.exists() || !file.delete())) {
            Log.d("DeleteEventPresenter", "File was not removed:" + file.name)
        }
    }

    private fun removeFromTemporaryList(event: Event, label: EventLabel?) {
        // The cast needs the list stored under this label to be a MutableList at runtime.
        temporaryEvents?.apply {
            get(label)?.apply {
                (this as MutableList<Event>).remove(event)
            }
        }
    }

    private fun resetDownloadState(event: Event, label: EventLabel?) {
        temporaryEvents?.apply {
            get(label)?.apply {
                // indexOf relies on Event equality, so the matching entry in the list is updated
                // rather than the passed event. -1 means the event is not in the list, and nothing
                // changes.
                val index = indexOf(event)
                if (index != -1) {
                    val dsEvent = get(index)
                    dsEvent.apply {
                        isDownloaded = false
                        hdLocalPath = null
                        panoLocalPath = null
                        highlightLocalPath = null
                        downloadType = 0
                        downloadId = 0
                    }
                }
            }
        }
    }

    inner class DeleteEventSubscriber(errorView: BaseView,
                                      private val useCase: UseCase,
                                      private val event: Event) : ErrorSubscriber<Any>(errorView, "DeleteEventSubscriber") {
        override fun onCompleted() {
            super.onCompleted()
            // Removing the use case here keeps onDetach from unsubscribing use cases that have
            // already finished.
            pendingUseCases.remove(useCase)
        }

        override fun onNext(o: Any) {
            // super.onNext runs first. Then the event leaves its label's temporary list and the
            // cache, and the view shows its details.
            super.onNext(o)
            val label = event.eventLabel
            removeFromTemporaryList(event, label)
            notifyEventDeleted(event)
        }
    }

    inner class DeleteLiveEventSubscriber(errorView: BaseView,
                                          private val useCase: UseCase,
                                          private val event: Event) : ErrorSubscriber<Any>(errorView, "DeleteLiveEventSubscriber") {
        override fun onNext(o: Any) {
            handleLiveEventDeleted(o as CreateUpdateEventEntity)
        }

        override fun onCompleted() {
            super.onCompleted()
            pendingUseCases.remove(useCase)
        }

        fun handleLiveEventDeleted(o: CreateUpdateEventEntity) {
            // The view is shown the event whose endDate deleteEvent already moved one minute
            // ahead; the cache and the temporary lists are left as they are.
            super.onNext(o)
            view?.showEventDetails(event)
        }
    }
}
