/*
 * Fetches one page of teams for a tenant, with an optional session, from TeamApi. It maps the
 * response entity to a list of presentation Team objects through a single stateless mapper object.
 * The secondary constructor takes io and main thread schedulers from a SchedulerProvider.
 */
package com.syvonex.player.core.subscriber.team

import com.syvonex.player.core.api.TeamApi
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.subscriber.SchedulerProvider
import rx.Scheduler
import rx.functions.Func1
import java.util.ArrayList
import java.util.Date

class GetTeamsUseCase(service: TeamApi, scheduler: Scheduler, postExecutionThread: Scheduler,
                      private val limit: Int, private val offset: Int, private val tenant: String,
                      private val session: String?) : ApiUseCase<TeamApi>(scheduler, postExecutionThread, service) {

    /**
     * Milliseconds since the epoch at the moment this use case was constructed.
     */
    val createdAt = Date().time

    constructor(service: TeamApi, schedulersFactory: SchedulerProvider, limit: Int, offset: Int,
                tenant: String, session: String?)
            : this(service, schedulersFactory.io(), schedulersFactory.mainThread(), limit, offset, tenant, session)

    override fun buildObservable() = service.getTeams(limit, offset, tenant, session).map(TeamEntityListMapper)

    /**
     * A single object is enough because the mapper keeps no state between calls.
     */
    private object TeamEntityListMapper : Func1<GetTeamsEntity, List<Team>> {
        override fun call(entity: GetTeamsEntity) = entity.data.run {
            val res = ArrayList<Team>()
            // If data is null, the result is an empty list, not an error; otherwise each entity is
            // mapped in order.
            this?.forEach { res.add(TeamMapper.fromEntity(it)) }
            res
        }
    }
}
