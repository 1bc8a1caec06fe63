/*
 * Asks TeamApi for a team logo upload link for the given content type. The secondary constructor
 * runs the request on the io scheduler and delivers results on the main thread.
 */
package com.syvonex.player.core.subscriber.team

import com.syvonex.player.core.api.TeamApi
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.subscriber.SchedulerProvider
import rx.Scheduler
import java.util.Date

class GetTeamLogoUploadLinkUseCase(service: TeamApi, scheduler: Scheduler, postExecutionThread: Scheduler,
                                   private val contentType: String)
    : ApiUseCase<TeamApi>(scheduler, postExecutionThread, service) {

    private val createdAt = Date().time

    constructor(service: TeamApi, schedulersFactory: SchedulerProvider, contentType: String)
            : this(service, schedulersFactory.io(), schedulersFactory.mainThread(), contentType)

    companion object {}

    /**
     * The API observable is returned without mapping, so subscribers get the API's result type as
     * is.
     */
    override fun buildObservable() = service.getTeamLogoUploadLink(contentType)
}
