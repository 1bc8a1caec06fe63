/*
 * Fetches one page of cloud clips, maps it to personal clip models with its next and previous
 * links, and stores each mapped page in the local clip repository before subscribers receive it.
 * The request uses either query parameters built from offset, limit, statuses and remote labels,
 * or only the given next-page URL. The mapper runs before the database updater, so the updater
 * works on mapped models and links. When a page has no previous link, cached clips for the remote
 * labels are deleted before the new ones are saved.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.database.model.PersonalClipModel
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.PaginationLinks
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.util.joinRemoteLabels
import rx.Observable
import rx.Scheduler
import rx.functions.Action1
import rx.functions.Func1

class ClipsPageUseCase(scheduler: Scheduler,
                       postExecutionThread: Scheduler,
                       service: ClipsApi,
                       private val clipsProvider: Supplier<PersonalClipRepository>,
                       private val offset: Int = 0,
                       private val limit: Int = 10,
                       private val nextUrl: String? = null,
                       private val labels: List<EventLabel> = emptyList(),
                       private val statuses: List<String>) : ApiUseCase<ClipsApi>(scheduler, postExecutionThread, service) {

    /**
     * The data field is asserted non-null, so a response without data fails the stream with a
     * NullPointerException before anything is saved.
     */
    private val modelMapper = Func1<ClipsEntity, MappedResponse<List<PersonalClipModel>>> { clipsEntity ->
        val paginationLinks = clipsEntity.run {
            PaginationLinks(next, prev)
        }
        val clips = clipsEntity.data!!.run {
            PersonalClipMapper.toList(this)
        }
        MappedResponse(clips, paginationLinks)
    }

    /**
     * Runs in doOnNext, so the emitted response passes through unchanged. A repository is fetched
     * for each emission and closed in finally, even when a delete or save throws.
     */
    private val databaseUpdater = Action1<MappedResponse<List<PersonalClipModel>>> { mappedResponse ->
        val paginationLinks = mappedResponse.links
        val repository = clipsProvider.get()
        val clipsData = mappedResponse.mappedObject
        try {
            // First page: drop cached clips of the remote labels before saving the fresh ones
            if (paginationLinks.prev == null) {
                repository.run {
                    // Only remote labels are cleared, each with the same statuses array, so clips
                    // under non-remote labels keep their cached rows.
                    labels.filter { it.isRemote }
                        .forEach {
                            deleteClipsByTypeAndStatus(it.value, statuses.toTypedArray())
                        }
                }
            }
            repository.saveClips(clipsData)
        } finally {
            repository.close()
        }
    }


    override fun buildObservable(): Observable<MappedResponse<List<PersonalClipModel>>> {
        val clipsObservable: Observable<ClipsEntity>
        // For example, offset 0, limit 10 and statuses ["created", "failed"] give limit=10,
        // offset=0 and clipStatus=created,failed; clipType is added only when joinRemoteLabels
        // returns non-null.
        if (nextUrl == null) {
            val query: MutableMap<String, String> = HashMap()
            query["clipSource"] = "cloud"
            query["limit"] = limit.toString()
            query["offset"] = offset.toString()
            if (statuses.isNotEmpty()) {
                query["clipStatus"] = statuses.joinToString(",")
            }
            labels.joinRemoteLabels()?.run { query["clipType"] = this }
            clipsObservable = ClipsFetcher.fetchClips(service, query)
        } else {
            // With a next URL, offset, limit, statuses and labels play no part in the request, but
            // labels and statuses still decide which cached clips the first-page deletion removes.
            clipsObservable = ClipsFetcher.fetchClipById(service, nextUrl)
        }

        return clipsObservable.map(modelMapper).doOnNext(databaseUpdater)
    }

    companion object
}
