/*
 * Fetches one page of teams by id from TeamApi, passing limit and offset through unchanged.
 */
package com.syvonex.player.core.subscriber.team

import com.syvonex.player.core.api.TeamApi
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.subscriber.SchedulerProvider
import rx.Scheduler

class GetTeamsByIdUseCase(service: TeamApi, scheduler: Scheduler, postExecutionThread: Scheduler,
                          private val limit: Int, private val offset: Int,
                          val ids: Set<String>) : ApiUseCase<TeamApi>(scheduler, postExecutionThread, service) {
    constructor(service: TeamApi, schedulersFactory: SchedulerProvider, limit: Int, offset: Int, idsList: Set<String>)
            : this(service, schedulersFactory.io(), schedulersFactory.mainThread(), limit, offset, idsList)

    /**
     * The set is turned into a list for the call; its order follows the set's iteration order.
     */
    override fun buildObservable() = service.getTeamsByIds(limit, offset, ids.toList())
}
