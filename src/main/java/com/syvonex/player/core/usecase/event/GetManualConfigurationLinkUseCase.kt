/*
 * Fetches the scoreboard for one event and copies its scoreboard and controller URLs into a new
 * ManualConfigurationLink. When the response has no data, both URLs stay null instead of failing
 * the stream.
 */
package com.syvonex.player.core.usecase.event

import com.syvonex.player.core.api.ScoreboardApi
import com.syvonex.player.core.presentation.model.ManualConfigurationLink
import com.syvonex.player.core.subscriber.ApiUseCase
import rx.Observable
import rx.Scheduler

class GetManualConfigurationLinkUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ScoreboardApi,
    private val eventId: String
) :
    ApiUseCase<ScoreboardApi>(scheduler, postExecutionThread, service) {
    override fun buildObservable(): Observable<ManualConfigurationLink> {
        // One link is built for each scoreboard response the API emits.
        return service.getScoreboard(eventId)
            .map { entity ->
                val link = ManualConfigurationLink()
                link.scoreboardUrl = entity.data?.url
                link.controllerUrl = entity.data?.controllerUrl
                link
            }
    }

}
