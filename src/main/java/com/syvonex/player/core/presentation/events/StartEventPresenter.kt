/*
 * Moves an upcoming event so that it starts five minutes from now, keeping its length, and reports
 * the result to a StartEventView. startEvent checks the status and start time, sends only the new
 * times through an UpdateEventUseCase and tracks that use case in pendingUseCases. The subscriber
 * saves the returned event to the cache and notifies the view, or reports the failure on error.
 * onDetach cancels pending work and drops the view, so later callbacks reach no one.
 */
package com.syvonex.player.core.presentation.events

import android.util.Log
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.subscriber.BaseSubscriber
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.usecase.event.UpdateEventUseCase
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class StartEventPresenter(private val commonFactory: ServiceLocator, private val eventsHelper: EventCache, private var view: StartEventView?) : Presenter {
    private val userId = commonFactory.authStorage.getAccessToken()
    /**
     * Holds in-flight updates; each one is removed on completion, and onDetach unsubscribes and
     * clears the rest.
     */
    private val pendingUseCases = LinkedList<UseCase>()
    private val apiHelper: ApiHelper = commonFactory.apiHelper

    interface StartEventView {
        fun onStartEventFailed(event: Event?)
        fun onStartEventSucceeded(event: Event?)
    }

    /**
     * Upcoming means status UPCOMING and a start time still in the future; any other status or a
     * null status gives false. Example: with a start of 18:00, now 17:55 gives true and now 18:00
     * gives false.
     */
    fun isUpcoming(event: Event): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getDefault()
        event.eventsLabelStatus?.let {
            when (it) {
                EventsLabelStatus.UPCOMING -> return calendar.timeInMillis < event.startDate.time
                else -> return false
            }
        }
        return false
    }

    override fun onAttach() {

    }

    override fun onDetach() {
        val iterator = pendingUseCases.iterator()
        while (iterator.hasNext()) {
            iterator.next().unsubscribe()
            iterator.remove()
        }
        view = null
    }

    fun startEvent(event: Event) {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getDefault()
        if (isUpcomingAt(event, calendar)) {
            // Moves the event to start shortly from now, keeping its duration
            val eventDuration = event.endDate.time - event.startDate.time
            val startEventNowCalendar = Calendar.getInstance()
            startEventNowCalendar.timeInMillis = startEventNowCalendar.timeInMillis + START_NOW_THRESHOLD_MILLIS
            val startTime = Date(startEventNowCalendar.timeInMillis)
            val eventData = EventMapper.fromEventToData(event)
            val updatedTimes = EventData()
            updatedTimes.endTime = Date(startTime.time + eventDuration)
            updatedTimes.startTime = startTime
            // Only the start and end times are sent; gameInfo and system are nulled, and the
            // service uses a Gson selected with serializeNulls = false.
            val createUpdateEventData = CreateUpdateEventData(updatedTimes)
            createUpdateEventData.gameInfo = null
            createUpdateEventData.system = null
            val eventService: EventApi = commonFactory.apiClientFactory.createService(apiHelper, EventApi::class.java, userId, GsonHolder.selectGson(serializeNulls = false))
            val updateEventUseCase = UpdateEventUseCase(eventData, createUpdateEventData, eventService)
            pendingUseCases.add(updateEventUseCase)
            // The use case is added before subscribing, so onDetach can cancel it while it is
            // still running.
            updateEventUseCase.subscribe(StartNowSubscriber(updateEventUseCase, event))
        } else {
            // A non-upcoming event is only logged, and the view gets no callback in this case.
            Log.e(TAG_EVENT_START, " Can't start event; status = " + event.eventsLabelStatus +
                    " currentTime = " + calendar.timeInMillis +
                    " eventStartTime = " + event.startDate)
        }
    }

    private inner class StartNowSubscriber(private val useCase: UseCase, private val event: Event) : BaseSubscriber<Any?>() {
        override fun onNext(o: Any?) {
            handleStartedEvent(o as CreateUpdateEventEntity)
        }

        override fun onCompleted() {
            super.onCompleted()
            pendingUseCases.remove(useCase)
        }

        /**
         * The error path does not remove the use case from pendingUseCases; it stays there until
         * onDetach.
         */
        override fun onError(e: Throwable?) {
            Log.e(TAG_EVENT_START, "Can't start now event; StartNow error")
            e?.printStackTrace()
            view?.onStartEventFailed(event)
        }

        fun handleStartedEvent(item: CreateUpdateEventEntity) {
            super.onNext(item)
            // The server's returned data, not the local event, becomes the started event; both
            // data and eventLabel must be non-null or the !! operators throw.
            val startedEvent = EventMapper.fromServerApiToEvent(item.data!!, event.eventLabel!!)
            // The server data is saved to the cache under the original event's label before the
            // view is told of success.
            eventsHelper.saveServerEventAsync(item.data, event.eventLabel)
            view?.onStartEventSucceeded(startedEvent)
        }
    }

    private fun isUpcomingAt(event: Event, calendar: Calendar): Boolean {
        event.eventsLabelStatus?.let {
            when (it) {
                EventsLabelStatus.UPCOMING -> return calendar.timeInMillis < event.startDate.time
                else -> return false
            }
        }

        return false
    }

    companion object {
        private const val TAG_EVENT_START = "StartEventPresenter"
        /**
         * Lead time added to the current time to get the new start: five minutes.
         */
        private val START_NOW_THRESHOLD_MILLIS = TimeUnit.MINUTES.toMillis(5)
    }


}
