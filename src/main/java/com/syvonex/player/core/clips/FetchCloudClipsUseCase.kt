/*
 * Fetches up to totalCount cloud clips page by page, merges the pages into one response, maps it
 * to clip models and stores them. buildObservable builds one request per page, concatenates them
 * in offset order, folds them into an empty entity with ClipsMerger, maps the result with
 * ClipsResponseMapper and saves it through updateInDatabase before it is emitted.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.database.model.PersonalClipModel
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.util.joinRemoteLabels

import rx.Observable
import rx.Scheduler
import rx.functions.Action1

class FetchCloudClipsUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ClipsApi,
    private val clipsProvider: Supplier<PersonalClipRepository>,
    private val totalCount: Int,
    private val pageSize: Int,
    private val labels: List<EventLabel>,
    private val statuses: List<String>
) : ApiUseCase<ClipsApi>(scheduler, postExecutionThread, service) {

    companion object {
        const val CLIP_SOURCE = "cloud"
    }

    private val responseMapper = ClipsResponseMapper

    private val updateInDatabase = Action1<MappedResponse<List<PersonalClipModel>>> {
        val pageLinks = it.links
        val clips = it.mappedObject
        val repository = clipsProvider.get()
        try {
            //delete-all only when first page is received
            if (pageLinks.prev == null) {
                labels.filter {
                    it.isRemote
                }.forEach {
                    repository.deleteClipsByTypeAndStatus(it.value, statuses.toTypedArray())
                }
            }
            repository.saveClips(clips)
        } finally {
            // The repository is closed even when deleting or saving throws.
            repository.close()
        }
    }

    override fun buildObservable(): Observable<MappedResponse<List<PersonalClipModel>>> {
        // Offset is totalCount minus remaining, so totalCount 25 and pageSize 10 give limit/offset
        // pairs of 10/0, 10/10 and 5/20.
        var remaining = totalCount
        val observables = mutableListOf<Observable<ClipsEntity>>()
        while (remaining > 0) {
            val queryMap = hashMapOf<String, String>()
            queryMap["clipSource"] = CLIP_SOURCE
            queryMap["limit"] = Math.min(remaining, pageSize).toString()
            queryMap["offset"] = (totalCount - remaining).toString()
            labels.joinRemoteLabels()?.let {
                queryMap["clipType"] = it
            }
            statuses.takeIf { it.isNotEmpty() }?.let {
                queryMap["clipStatus"] = it.joinToString(",")
            }

            observables.add(ClipsFetcher.fetchClips(service, queryMap))
            remaining -= pageSize
        }

        // collect emits once, after every page completes; with totalCount zero no request is made
        // and the empty seed is emitted.
        return Observable.concat(observables)
            .collect(EmptyClipsSupplier, ClipsMerger)
            .map(responseMapper)
            .doOnNext(updateInDatabase)
    }
}
