/*
 * Sends team creation data through TeamApi and saves the returned team in the local repository. It
 * then emits that team mapped to the presentation model. The secondary constructor takes its io
 * and main thread schedulers from a SchedulerProvider.
 */
package com.syvonex.player.core.subscriber.team

import com.syvonex.player.core.api.TeamApi
import com.syvonex.player.core.api.model.events.team.CreateTeamData
import com.syvonex.player.core.database.repository.TeamRepository
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ApiUseCase
import com.syvonex.player.core.subscriber.SchedulerProvider
import rx.Scheduler

class CreateTeamUseCase(service: TeamApi, scheduler: Scheduler, postExecutionThread: Scheduler,
                        private val createTeamData: CreateTeamData,
                        private val repoProvider: Supplier<TeamRepository>) : ApiUseCase<TeamApi>(scheduler, postExecutionThread, service) {
    constructor(service: TeamApi, schedulersFactory: SchedulerProvider, createTeamData: CreateTeamData,
                repoProvider: Supplier<TeamRepository>)
            : this(service, schedulersFactory.io(), schedulersFactory.mainThread(), createTeamData, repoProvider)


    override fun buildObservable() = service.createTeam(createTeamData).map { res ->

        res.data!!.run {
            with(repoProvider.get()) {
                try {
                    // this@run is the response data, because inside with, this is the repository.
                    saveTeam(this@run)
                } finally {
                    // The repository is closed even if the save throws; that error then ends the
                    // stream before mapping.
                    close()
                }
            }

            // The with block has ended here, so this is the response data again.
            TeamMapper.fromEntity(this)
        }
    }
}
