/*
 * Asks the clips API to create a highlight clip from highlightData and emits the result as a
 * PersonalClip. The schedulers and the service go to ApiUseCase unchanged.
 */
package com.syvonex.player.core.highlight.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.subscriber.ApiUseCase
import rx.Observable
import rx.Scheduler
import rx.functions.Func1

class HighlightPersonalClipsUseCase(scheduler: Scheduler, postExecutionThread: Scheduler, service: ClipsApi,
                                    private val highlightData: HighlightData) : ApiUseCase<ClipsApi>(scheduler, postExecutionThread, service) {

    /**
     * Holds no state, so this single instance is shared by all builds.
     */
    private object PersonalClipFromEntity : Func1<ClipEntity, PersonalClip> {
        override fun call(clipEntity: ClipEntity): PersonalClip {
            return PersonalClipMapper.toPersonalClip(clipEntity)
        }
    }

    override fun buildObservable(): Observable<PersonalClip> {
        return service.createHighlightClip(highlightData)
                .map(PersonalClipFromEntity)
    }
}
