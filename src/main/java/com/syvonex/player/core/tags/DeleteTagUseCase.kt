/*
 * Deletes one tag of an event through TagApi.deleteTag, using the tag's id and the event id from
 * BaseTagUseCase.
 */
package com.syvonex.player.core.tags

import com.syvonex.player.core.api.TagApi
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.util.SystemUtils
import rx.Observable
import rx.functions.Func0

class DeleteTagUseCase(
        private val tag: Tag,
        eventId: String,
        service: TagApi,
        schedulersFactory: SchedulerProvider) : BaseTagUseCase(
        schedulersFactory.io(),
        schedulersFactory.mainThread(),
        service,
        eventId) {

    init {
        SystemUtils.checkNotNull(tag, "Tag should be non-null")
    }

    override fun buildObservable(): Observable<*> {
        // defer waits until subscription to call deleteTag, so each subscriber triggers its own
        // fresh call instead of sharing one made when buildObservable ran.
        return Observable.defer(Func0 { service.deleteTag(getEventId(), tag.id) })
    }
}
