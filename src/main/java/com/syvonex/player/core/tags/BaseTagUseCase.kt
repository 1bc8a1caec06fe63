/*
 * Common base for the tag use cases: it holds the event id that tag requests are addressed to and
 * passes the schedulers and TagApi on to ApiUseCase.
 */
package com.syvonex.player.core.tags

import com.syvonex.player.core.api.TagApi
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.util.SystemUtils
import rx.Scheduler

abstract class BaseTagUseCase(scheduler: Scheduler,
                              postExecutionThread: Scheduler,
                              service: TagApi,
                              private val eventId: String) : ApiUseCase<TagApi>(scheduler, postExecutionThread, service) {

    init {
        SystemUtils.checkNotNull(eventId, "Id of the event can not be null")
    }

    fun getEventId(): String {
        return eventId
    }
}
