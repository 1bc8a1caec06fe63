/*
 * Wraps one ShareApi shareClip request for a fixed clip id in an ApiUseCase, which receives the
 * two schedulers and the service.
 */
package com.syvonex.player.core.remote.request

import com.syvonex.player.core.api.ShareApi
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.subscriber.SchedulerProvider
import rx.Observable
import rx.Scheduler

class GenerateShareClipLinkUseCase(scheduler: Scheduler, postExecutionThread: Scheduler, service: ShareApi, private val clipId: String) : ApiUseCase<ShareApi>(scheduler, postExecutionThread, service) {

    /**
     * Passes the provider's io() as the scheduler and its mainThread() as the post-execution
     * scheduler.
     */
    constructor(schedulersFactory: SchedulerProvider, service: ShareApi, clipId: String): this(schedulersFactory.io(),
            schedulersFactory.mainThread(), service, clipId)

    override fun buildObservable(): Observable<*> {
        return service.shareClip(clipId)
    }

}
