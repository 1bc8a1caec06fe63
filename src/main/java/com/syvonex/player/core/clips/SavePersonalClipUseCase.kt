/*
 * Saves one presentation clip to the local repository and re-emits it. buildObservable emits the
 * clip, converting it with PersonalClipMapper and saving it on the way, so the write happens only
 * on subscription.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.UseCase

import rx.Observable
import rx.Scheduler

class SavePersonalClipUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val repositoryProvider: Supplier<PersonalClipRepository>,
    private val clip: PersonalClip
) : UseCase(scheduler, postExecutionThread) {
    override fun buildObservable(): Observable<PersonalClip> =
        Observable.just(clip).doOnNext {
            val repository = repositoryProvider.get()
            val clipModel = PersonalClipMapper.toModel(it)
            try {
                repository.saveClip(clipModel)
            } finally {
                // Each run gets its own repository and closes it even if saving throws.
                repository.close()
            }
        }
}
