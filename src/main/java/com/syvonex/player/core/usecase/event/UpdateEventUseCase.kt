/*
 * Sends an event update to the event API and writes each returned event into the Realm event cache
 * before the response reaches subscribers. The cache write goes through a RealmRunnable, whose
 * perform method is given the Realm to use. Scheduling is fixed: work runs on the IO scheduler and
 * results are delivered on the Android main thread, since the constructor takes no schedulers.
 */
package com.syvonex.player.core.usecase.event

import com.syvonex.player.core.RealmRunnable
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.subscriber.ApiUseCase
import io.realm.Realm
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UpdateEventUseCase(
    private val event: EventData,
    private val createUpdateEventData: CreateUpdateEventData,
    service: EventApi
) :
    ApiUseCase<EventApi>(Schedulers.io(), AndroidSchedulers.mainThread(), service) {
    override fun buildObservable(): Observable<CreateUpdateEventEntity> {
        return service.updateEvent(event.eventId, createUpdateEventData).doOnNext { t: CreateUpdateEventEntity? ->
            object : RealmRunnable("UpdateEventUseCase") {
                override fun perform(realm: Realm) {
                    // The response data and the event label are both asserted with !!, so a
                    // response without data or an event without a label throws a
                    // NullPointerException here.
                    val eventRealmModel = EventMapper.fromServerApi(t!!.data!!, event.eventLabel!!)
                    EventCache(realm).saveDownload(eventRealmModel)
                }
            }.execute()
        }
    }
}
