/*
 * Sends a cut clip's update to the clips API, stores the returned clip locally and emits it as a
 * presentation clip. The server response is mapped to a model, saved, then passed through
 * PersonalClipConverter.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.model.events.UpdateCutClipData
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ApiUseCase

import rx.Observable
import rx.Scheduler

class UpdateCutClipUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ClipsApi,
    private val clipId: String,
    private val updateCutClipData: UpdateCutClipData,
    private val repositoryProvider: Supplier<PersonalClipRepository>
) : ApiUseCase<ClipsApi>(scheduler, postExecutionThread, service) {
    override fun buildObservable(): Observable<PersonalClip> =
        service.updateCutClip(clipId, updateCutClipData)
            .map { entity ->
                val clip = PersonalClipMapper.toModel(entity)
                val repository = repositoryProvider.get()
                try {
                    repository.saveClip(clip)
                } finally {
                    repository.close()
                }
                // The saved model, not the raw entity, goes on to PersonalClipConverter; a failed
                // save throws before this line, so an error is emitted instead of a clip.
                clip
            }.map(PersonalClipConverter)
}
