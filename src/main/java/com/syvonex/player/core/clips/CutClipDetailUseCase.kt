/*
 * Loads one cut clip by id from the clips API and maps the entity to a PersonalClip. The stream is
 * typed Observable<*>, so the emitted item arrives without a static type.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.subscriber.ApiUseCase
import rx.Observable
import rx.Scheduler

class CutClipDetailUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ClipsApi,
    val cutClipId: String
) : ApiUseCase<ClipsApi>(scheduler, postExecutionThread, service) {

    override fun buildObservable(): Observable<*> {
        return service.getCutClip(cutClipId).map { clipEntity ->
            PersonalClipMapper.toPersonalClip(clipEntity)
        }
    }


}
