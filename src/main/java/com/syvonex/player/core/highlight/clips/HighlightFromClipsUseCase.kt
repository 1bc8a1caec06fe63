/*
 * Sends the HighlightFromClips request to the clips API and converts the returned clip entity into
 * a PersonalClip. Both schedulers are nullable and go to ApiUseCase as given.
 */
package com.syvonex.player.core.highlight.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.subscriber.ApiUseCase
import rx.Observable
import rx.Scheduler
import rx.functions.Func1

class HighlightFromClipsUseCase(private val data: HighlightFromClips, scheduler: Scheduler?, postExecutionThread: Scheduler?, service: ClipsApi) : ApiUseCase<ClipsApi>(scheduler, postExecutionThread, service) {


    /**
     * The request is built from the data passed to the constructor, so every call sends the same
     * payload.
     */
    override fun buildObservable(): Observable<PersonalClip> = service
                .createHighlightFromClips(data)
            .map(ToPersonalClipFunction(PersonalClipMapper))

    /**
     * Wraps the mapper so the conversion can be used as a map step. A new wrapper is made on each
     * buildObservable call.
     */
    private class ToPersonalClipFunction(private val mapper: PersonalClipMapper) : Func1<ClipEntity, PersonalClip> {
        override fun call(clipEntity: ClipEntity): PersonalClip {
            return mapper.toPersonalClip(clipEntity)
        }
    }
}
