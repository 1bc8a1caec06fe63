/*
 * Publishes or unpublishes one highlight, chosen by the published flag fixed at construction. Each
 * clip the server returns is first saved to the local repository, then mapped to a PersonalClip
 * and emitted. selectAction picks the API call, and the two response objects unwrap the clip from
 * the response envelope.
 */
package com.syvonex.player.core.highlight.clips

import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.ResponseDataEntity
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ApiUseCase
import rx.Observable
import rx.Scheduler
import rx.functions.Func1

class PublishHighlightUseCase(scheduler: Scheduler, postExecutionThread: Scheduler, service: EventApi,
                              private val published: Boolean, private val highlightId: String,
                              private val repositoryProvider: Supplier<PersonalClipRepository>) : ApiUseCase<EventApi>(scheduler, postExecutionThread, service) {


    private object PersonalClipFromEntityMapper : Func1<ClipEntity, PersonalClip> {
        override fun call(clipEntity: ClipEntity): PersonalClip {
            return PersonalClipMapper.toPersonalClip(clipEntity)
        }
    }

    /**
     * The save runs before the map step. If saveClip throws, the error goes to onError and that
     * clip is never emitted.
     */
    override fun buildObservable(): Observable<PersonalClip> {
        return selectAction(published)
                .doOnNext {
                    // Store the updated clip locally before passing it on
                    val clip = PersonalClipMapper.toModel(it)
                    // The supplier is asked for a repository on every emission. The finally block
                    // closes it even when the save fails.
                    val repository = repositoryProvider.get()
                    try {
                        repository.saveClip(clip)
                    } finally {
                        repository.close()
                    }
                }
                .map(PersonalClipFromEntityMapper)
    }


    /**
     * Unwraps the clip for the unpublish call. Its body is the same as PublishResponseToClip.
     */
    private object UnpublishResponseToClip : Func1<ResponseDataEntity<ClipEntity>, ClipEntity> {
        override fun call(entityResponseDataEntity: ResponseDataEntity<ClipEntity>): ClipEntity {
            return entityResponseDataEntity.data
        }
    }

    private object PublishResponseToClip : Func1<ResponseDataEntity<ClipEntity>, ClipEntity> {
        override fun call(entityResponseDataEntity: ResponseDataEntity<ClipEntity>): ClipEntity {
            return entityResponseDataEntity.data
        }

    }

    /**
     * The parameter shadows the field. true calls publishHighlight and false calls
     * unpublishHighlight, both with highlightId.
     */
    private fun selectAction(published: Boolean): Observable<ClipEntity> {
        return if (published) {
            service.publishHighlight(highlightId).map(PublishResponseToClip)
        } else {
            service.unpublishHighlight(highlightId).map(UnpublishResponseToClip)
        }
    }

    /**
     * Reports the flag given at construction, that is, which action this use case performs, not
     * the highlight's state on the server.
     */
    fun isPublished(): Boolean {
        return published
    }
}
