/*
 * Fetches a shared clip by its token through ShareApi and turns the response entity into a
 * PersonalClip, so callers of this ApiUseCase receive presentation models. The conversion goes
 * through one shared PersonalClipMapFunction that only delegates to PersonalClipMapper.
 */
package com.syvonex.player.core.remote.request

import com.syvonex.player.core.api.ShareApi
import com.syvonex.player.core.api.model.share.GetSharedClipEntity
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.subscriber.SchedulerProvider
import rx.Observable
import rx.Scheduler
import rx.functions.Func1

class GetSharedClipUseCase(scheduler: Scheduler, postExecutionThread: Scheduler, service: ShareApi, private val clipToken: String) : ApiUseCase<ShareApi>(scheduler, postExecutionThread, service) {

    constructor(schedulersFactory: SchedulerProvider, service: ShareApi, clipToken: String): this(schedulersFactory.io(),
            schedulersFactory.mainThread(), service, clipToken)

    /**
     * The mapping is part of the returned Observable, so it runs on each emitted entity once the
     * use case is subscribed.
     */
    override fun buildObservable(): Observable<PersonalClip> {
        return service.getSharedClip(clipToken)
                .map(PersonalClipMapFunction.instance)
    }

    private class PersonalClipMapFunction : Func1<GetSharedClipEntity, PersonalClip> {
        companion object {
            /**
             * The function holds no state, so this one instance is reused for every map call.
             */
            val instance = PersonalClipMapFunction()
        }

        override fun call(entity: GetSharedClipEntity): PersonalClip {
            return PersonalClipMapper.toPersonalClip(entity)
        }
    }

}
