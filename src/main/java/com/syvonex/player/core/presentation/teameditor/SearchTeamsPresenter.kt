/*
 * Runs team searches for a tenant as the user types, throttling requests and showing only the
 * freshest answer. search starts a request at once if more than 200 ms have passed since the last
 * one; otherwise it schedules a retry 100 ms later on a Handler. Each request is tracked until it
 * completes or fails. Results are shown only when the request's createdAt is newer than that of
 * any result already displayed.
 */
package com.syvonex.player.core.presentation.teameditor

import android.os.Handler
import android.util.Log
import com.syvonex.player.core.api.ApiClientFactory
import com.syvonex.player.core.api.AuthStorage
import com.syvonex.player.core.api.TeamApi
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.team.GetTeamsUseCase
import com.syvonex.player.core.util.ExceptionLogger
import java.util.concurrent.CopyOnWriteArrayList

class SearchTeamsPresenter(
    view: SearchTeamsView?,
    private val tokenProvider: AuthStorage,
    private val apiHelper: ApiHelper,
    private val exceptionLogger: ExceptionLogger,
    serviceGenerator: ApiClientFactory,
    private val exceptionProcessor: ErrorProcessor,
    private val schedulersFactory: SchedulerProvider,
    tenant: String,
    query: String
) : Presenter {
    private val activeRequests = CopyOnWriteArrayList<GetTeamsUseCase>()
    /**
     * Time in milliseconds of the last started request, which the throttle in search compares
     * against.
     */
    private var lastRequestTime: Long = 0
    /**
     * Largest createdAt of any request whose results were shown; older responses that arrive later
     * are dropped.
     */
    private var latestRequestId: Long = 0
    private val searchApi: TeamApi
    /**
     * Set once a request for the current query is under way, and cleared on every query change.
     * While it is set, scheduleSearch posts no retry.
     */
    private var hasPendingRequest = false
    private var query: String? = ""
    private var view: SearchTeamsView? = null
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper and
     * delayed retries run on that thread.
     */
    private val handler = Handler()
    private var tenant: String

    constructor(
        view: SearchTeamsView?,
        commonFactory: ServiceLocator,
        tenant: String,
        query: String = ""
    ) : this(
        view, commonFactory.authStorage,
        commonFactory.apiHelper,
        commonFactory.exceptionLogger,
        commonFactory.apiClientFactory,
        commonFactory.errorProcessor,
        commonFactory.schedulerProvider, tenant, query
    )

    override fun onAttach() {
        Log.e("SearchTeamsPresenter", "Method not implemented")
    }

    override fun onDetach() {
        cancelRequests()
        view = null
    }

    /**
     * Switching tenant cancels searches in flight and pending retries, but starts no new search by
     * itself.
     */
    fun changeTenant(tenant: String) {
        this.tenant = tenant
        cancelRequests()
    }

    /**
     * removeCallbacksAndMessages(null) clears every posted retry, not just one.
     */
    fun cancelRequests() {
        for (activeRequest in activeRequests) {
            activeRequest.unsubscribe()
        }
        activeRequests.clear()

        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Example: with calls at t=0 and t=150 ms, the first starts a request. The second falls inside
     * the 200 ms window and posts a retry, which runs search again at about t=250.
     */
    fun search(query: String?) {
        updateQuery(query)
        if (view != null) {
            if (lastRequestTime + 200 < System.currentTimeMillis()) {
                recordRequestTime()
                startRequest(GetTeamsUseCase(searchApi, schedulersFactory, 15, 0, tenant, query))
            } else {
                scheduleSearch()
            }
        }
    }

    /**
     * An empty query records the time but sends nothing, so clearing the query only restarts the
     * throttle window.
     */
    private fun startRequest(request: GetTeamsUseCase) {
        recordRequestTime()
        if (query != null && query!!.length >= 1) {
            activeRequests.add(request)
            request.subscribe(SearchResultSubscriber(view!!, request))
            hasPendingRequest = true
        }
    }

    /**
     * Replaces any earlier retry, so a burst of keystrokes leaves a single delayed search that
     * uses the latest query.
     */
    private fun scheduleSearch() {
        if (!hasPendingRequest) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                Runnable {
                    if (!hasPendingRequest) {
                        search(query)
                    }
                }, 100
            )
        }
    }

    private fun updateQuery(query: String?) {
        this.query = query ?: ""
        hasPendingRequest = false
    }

    private fun recordRequestTime() {
        lastRequestTime = System.currentTimeMillis()
    }

    /**
     * Example: for requests created at 10 and 20, if 20 answers first, latestRequestId becomes 20
     * and the later answer from 10 is skipped.
     */
    private fun isNewestRequest(request: GetTeamsUseCase): Boolean {
        if (latestRequestId < request.createdAt) {
            latestRequestId = request.createdAt
            return true
        }
        return false
    }

    private inner class SearchResultSubscriber(
        viewSearch: SearchTeamsView,
        private val request: GetTeamsUseCase
    ) :
        ErrorSubscriber<List<Team>>(viewSearch, "TeamsFromServerSubscriber", exceptionProcessor) {

        override fun onNext(item: List<Team>) {
            Log.d("DefaultErrorSubscriber", "onNext")
            if (this@SearchTeamsPresenter.view == null) {
                Log.e("DefaultErrorSubscriber", "View == null; Can't provide clubs ")
            } else {
                if (!isNewestRequest(request)) {
                    Log.i("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed")
                    return
                }

                this@SearchTeamsPresenter.view?.showTeams(item)
            }
        }

        /**
         * Only removes the finished request from tracking; latestRequestId and hasPendingRequest
         * are left as they are.
         */
        override fun onCompleted() {
            activeRequests.remove(request)
            Log.d("DefaultErrorSubscriber", "onCompleted")
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            activeRequests.remove(request)
        }
    }

    /**
     * Runs after the field initializers above, so the tenant, view and query set here replace
     * their defaults.
     */
    init {
        this.tenant = tenant
        this.view = view
        updateQuery(query)
        searchApi = serviceGenerator.createCachedServiceWithGson(
            apiHelper, TeamApi::class.java,
            tokenProvider.getAccessToken(),
            GsonHolder.getGson()
        )
    }

    companion object
}
