/*
 * Loads teams for a view in two stages. requestTeams fetches teams by id from the API. The result
 * is saved into the TeamRepository, and a cache read of the same ids then delivers the teams to
 * the view. Each running use case is kept in a CopyOnWriteArrayList and removed by its subscriber
 * on completion or error. onDetach unsubscribes everything and clears the view, so late results
 * are dropped.
 */
package com.syvonex.player.core.presentation.teameditor

import android.util.Log
import com.syvonex.player.core.api.ApiClientFactory
import com.syvonex.player.core.api.AuthStorage
import com.syvonex.player.core.api.TeamApi
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.database.repository.TeamRepository
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.team.CachedTeamsUseCase
import com.syvonex.player.core.subscriber.team.GetTeamsByIdUseCase
import com.syvonex.player.core.util.ExceptionLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * view is a nullable var because onDetach sets it to null, and each callback checks it again
 * before use.
 */
class TeamsPresenter(
    private var view: TeamsView?,
    private val tokenProvider: AuthStorage,
    private val apiHelper: ApiHelper,
    private val exceptionLogger: ExceptionLogger,
    serviceGenerator: ApiClientFactory,
    private val exceptionProcessor: ErrorProcessor,
    private val schedulersFactory: SchedulerProvider,
    private val provider: Supplier<TeamRepository>
) : Presenter {
    /**
     * CopyOnWriteArrayList lets subscribers remove their own use case while onDetach iterates,
     * since iteration runs over a snapshot.
     */
    private val teamsByIdRequests = CopyOnWriteArrayList<CachedTeamsUseCase>()
    private val teamsPagedRequests = CopyOnWriteArrayList<GetTeamsByIdUseCase>()
    /**
     * Built once at construction, so the access token is read only when the presenter is created.
     */
    private val teamsApi: TeamApi = serviceGenerator.createCachedServiceWithGson(
            apiHelper,
            TeamApi::class.java,
            tokenProvider.getAccessToken(),
            GsonHolder.getGson())

    /**
     * Unsubscribes paged requests, then cache reads, then drops the view. After this, requestTeams
     * only logs, and requestTeamsById does nothing.
     */
    override fun onDetach() {
        for (getTeamsByIdUserCase in teamsPagedRequests) {
            getTeamsByIdUserCase.unsubscribe()
        }

        teamsPagedRequests.clear()
        for (getCachedTeamsUseCase in teamsByIdRequests) {
            getCachedTeamsUseCase.unsubscribe()
        }

        teamsByIdRequests.clear()
        view = null
    }

    /**
     * The null check is needed because startPagedRequest dereferences view with !!.
     */
    fun requestTeams(list: MutableSet<String>) {
        if (view != null) {
            startPagedRequest(list)
        } else {
            Log.e("TeamsPresenter", "Can't get clubs by id; View == null")
        }
    }

    override fun onAttach() {
        Log.e("TeamsPresenter", "Method not implemented")
    }

    /**
     * Convenience constructor that takes every dependency except the repository supplier from the
     * ServiceLocator.
     */
    constructor(
        view: TeamsView?,
        commonFactory: ServiceLocator,
        provider: Supplier<TeamRepository>
    ) : this(view,
            commonFactory.authStorage,
            commonFactory.apiHelper,
            commonFactory.exceptionLogger,
            commonFactory.apiClientFactory,
            commonFactory.errorProcessor,
            commonFactory.schedulerProvider,
            provider)


    /**
     * No view check here; startByIdRequest skips silently when the view is null.
     */
    fun requestTeamsById(list: MutableSet<String>) {
        startByIdRequest(list)
    }

    private fun startPagedRequest(ids: MutableSet<String>) {
        // The retry count equals the number of requested ids, so three ids give three retries.
        val retriesCount = ids.size
        val getTeamsByIdUseCase = GetTeamsByIdUseCase(
                teamsApi,
                schedulersFactory,
                retriesCount,
                0,
                ids)

        // The subscriber holds the use case so that it can remove it from teamsPagedRequests when
        // it finishes.
        getTeamsByIdUseCase.subscribe(TeamsPagedSubscriber(view!!, getTeamsByIdUseCase))
        teamsPagedRequests.add(getTeamsByIdUseCase)
    }

    private fun startByIdRequest(ids: MutableSet<String>) {
        view?.let {
            val useCase = CachedTeamsUseCase(provider, ids)
            teamsByIdRequests.add(useCase)
            useCase.subscribe(TeamListSubscriber(it, useCase))
        }

    }

    /**
     * Saves the fetched teams. On success it reloads the originally requested ids through the
     * cache path; on failure it prints the error and tells the view. The repository is closed in
     * finally even if saveTeams throws.
     */
    private fun fetchTeamsEntity(teams: GetTeamsEntity, requestedIds: MutableSet<String>) {
        val teamRepository = provider.get()
        try {
            teamRepository.saveTeams(
                    teams,
            {
                startByIdRequest(requestedIds)
            },
                    {
                        it.printStackTrace()
                        view?.showError()
                    })
        } finally {
            teamRepository.close()
        }
    }

    /**
     * Shows teams on the presenter's current view rather than the clubView given to
     * ErrorSubscriber, so nothing reaches a detached view.
     */
    private inner class TeamListSubscriber(clubView: TeamsView, private val requestedTeamsTask: CachedTeamsUseCase) : ErrorSubscriber<List<Team>>(clubView, "TeamsFromServerSubscriber", exceptionProcessor) {

        override fun onNext(teams: List<Team>) {
            Log.d("DefaultErrorSubscriber", "onNext")
            if (this@TeamsPresenter.view == null) {
                Log.e("DefaultErrorSubscriber", "View == null; Can't provide clubs ")
            } else {
                this@TeamsPresenter.view?.showTeams(teams)
            }
        }

        override fun onCompleted() {
            teamsByIdRequests.remove(requestedTeamsTask)
            Log.d("DefaultErrorSubscriber", "onCompleted")
        }

        /**
         * The base ErrorSubscriber handles the error first; then the finished use case is dropped
         * from tracking.
         */
        override fun onError(t: Throwable) {
            super.onError(t)
            teamsByIdRequests.remove(requestedTeamsTask)
        }
    }

    private inner class TeamsPagedSubscriber(clubView: TeamsView, private val mClubsByIdTask: GetTeamsByIdUseCase) : ErrorSubscriber<GetTeamsEntity>(clubView, "TeamsSubscriber", exceptionProcessor) {

        override fun onNext(result: GetTeamsEntity) {
            Log.d("DefaultErrorSubscriber", "onNext")
            if (this@TeamsPresenter.view == null) {
                Log.e("DefaultErrorSubscriber", "Can't perform onNext(); ClubView == null;")
            } else {
                // Copies the use case's ids so the reload works on its own set.
                fetchTeamsEntity(result, mClubsByIdTask.ids.toMutableSet())
            }
        }

        override fun onCompleted() {
            teamsPagedRequests.remove(mClubsByIdTask)
            Log.d("DefaultErrorSubscriber", "onCompleted")
        }

        /**
         * After the base handling, the view also gets showError, unlike the cache path, which
         * relies only on the base subscriber.
         */
        override fun onError(t: Throwable) {
            super.onError(t)
            teamsPagedRequests.remove(mClubsByIdTask)
            this@TeamsPresenter.view?.showError()
        }
    }

    companion object
}
