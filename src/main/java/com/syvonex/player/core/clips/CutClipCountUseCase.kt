/*
 * Counts the cloud clips in created status, narrowed to the joined remote labels when there are
 * any. It asks for a page with limit 0 and reads only the total from the response metadata.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.util.joinRemoteLabels
import rx.Observable
import rx.Scheduler

class CutClipCountUseCase(scheduler: Scheduler?,
                          postExecutionThread: Scheduler?,
                          service: ClipsApi,
                          private val labels: List<EventLabel>) : ApiUseCase<ClipsApi>(scheduler, postExecutionThread, service) {

    override fun buildObservable(): Observable<Int> {
        val query: MutableMap<String, String> = HashMap()
        query["clipSource"] = "cloud"
        query["limit"] = "0"
        query["clipStatus"] = "created"
        labels.joinRemoteLabels()?.run { query["clipType"] = this }
        // If the meta object or its total is missing, the count is 0 rather than an error.
        return ClipsFetcher.fetchClips(service, query)
            .map { it.meta?.total ?: 0 }
    }
}
