/*
 * Creates teams, one per pending container, by chaining three requests: fetch an image/jpeg upload
 * link, upload the logo file to that link, then create the team with the returned file key, name
 * and tenant. Each stage's subscriber starts the next stage on success. Any failure drops the
 * container and asks the view to reset that label's logo. The caller shares the container list,
 * which shrinks as teams finish or fail, and onDetach unsubscribes and clears the three lists that
 * track requests still in flight.
 */
package com.syvonex.player.core.presentation.teameditor

import android.util.Log
import com.syvonex.player.core.api.ApiClientFactory
import com.syvonex.player.core.api.AuthStorage
import com.syvonex.player.core.api.TeamApi
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.team.CreateTeamData
import com.syvonex.player.core.api.model.events.team.GetTeamLogoUploadLinkEntity
import com.syvonex.player.core.database.repository.TeamRepository
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.team.CreateTeamUseCase
import com.syvonex.player.core.subscriber.team.GetTeamLogoUploadLinkUseCase
import com.syvonex.player.core.subscriber.team.UploadTeamImageUseCase
import com.syvonex.player.core.util.ExceptionLogger
import java.util.concurrent.CopyOnWriteArrayList

class CreateTeamPresenter(
    createTeamView: CreateTeamView,
    private val tokenProvider: AuthStorage,
    private val apiHelper: ApiHelper,
    private val exceptionLogger: ExceptionLogger,
    serviceGenerator: ApiClientFactory,
    private val exceptionProcessor: ErrorProcessor,
    private val schedulersFactory: SchedulerProvider,
    private val repoProvider: Supplier<TeamRepository>,
    private val createTeamContainer: MutableList<TeamDataContainer>
) : Presenter {
    /**
     * Requests in flight, one list per stage. Each subscriber removes its own use case on
     * completion or error, and onDetach unsubscribes whatever remains. Copy-on-write iterators
     * work on a snapshot, so callbacks can remove entries while onDetach iterates.
     */
    private val uploadLinkRequests =
        CopyOnWriteArrayList<GetTeamLogoUploadLinkUseCase>()
    private val createTeamRequests =
        CopyOnWriteArrayList<CreateTeamUseCase>()
    private val logoUploadRequests =
        CopyOnWriteArrayList<UploadTeamImageUseCase>()
    /**
     * Built once in init with the access token as it stands at construction time.
     */
    private val teamApi: TeamApi
    /**
     * Declared above init, so this null default runs first and init then assigns the real view.
     */
    private var view: CreateTeamView? = null

    /**
     * Takes every shared dependency from the service locator; only the view, repository supplier
     * and container list come from the caller.
     */
    constructor(
        createTeamView: CreateTeamView,
        commonFactory: ServiceLocator,
        repoProvider: Supplier<TeamRepository>,
        createTeamContainer: MutableList<TeamDataContainer>
    ) : this(
        createTeamView,
        commonFactory.authStorage,
        commonFactory.apiHelper,
        commonFactory.exceptionLogger,
        commonFactory.apiClientFactory,
        commonFactory.errorProcessor,
        commonFactory.schedulerProvider,
        repoProvider, createTeamContainer
    ) {
    }

    /**
     * Starts the link stage for every container. It does nothing once onDetach has nulled view,
     * because nothing assigns view again.
     */
    override fun onAttach() {
        if (view != null) {
            for (container in createTeamContainer) {
                val request =
                    GetTeamLogoUploadLinkUseCase(teamApi, schedulersFactory, "image/jpeg")
                uploadLinkRequests.add(request)
                request.subscribe(
                    GetTeamLogoUrlSubscriber(
                        view!!, request,
                        container
                    )
                )
            }
        }
    }

    /**
     * Cancels link, upload and create requests. Once view is null, callbacks that arrive later start no
     * further steps, because uploadTeamLogo and createTeam check view first.
     */
    override fun onDetach() {
        val iterator = uploadLinkRequests.iterator()
        while (iterator.hasNext()) {
            iterator.next().unsubscribe()
        }
        uploadLinkRequests.clear()
        val teamIterator = createTeamRequests.iterator()
        while (teamIterator.hasNext()) {
            teamIterator.next().unsubscribe()
        }
        createTeamRequests.clear()
        val logoIterator = logoUploadRequests.iterator()
        while (logoIterator.hasNext()) {
            logoIterator.next().unsubscribe()
        }
        logoUploadRequests.clear()

        view = null
    }

    /**
     * Stays true while some container has neither produced a team nor failed, since both outcomes
     * remove it from the shared list.
     */
    fun hasContainers(): Boolean {
        return createTeamContainer.isNotEmpty()
    }

    /**
     * Copies the file key and URL onto the container and returns true only when both are present.
     * A response with no data leaves both null, and a key with no url still returns false and is
     * logged.
     */
    private fun storeUploadLink(
        response: GetTeamLogoUploadLinkEntity,
        container: TeamDataContainer
    ): Boolean {
        container.imageUploadKey = response.data?.fileKey
        container.imageUploadUrl = response.data?.url
        if (container.imageUploadKey == null || container.imageUploadUrl == null) {
            exceptionLogger.logException(
                IllegalStateException(
                    "Image upload error: " +
                            "imageUploadKey = ${container.imageUploadKey} " +
                            "imageUploadUrl = ${container.imageUploadUrl}"
                )
            )
            return false
        } else {
            return true
        }
    }

    /**
     * Second stage: uploads the file at the logo URI's path to the stored URL. The container must
     * have a logo URI; the URL is present because storeUploadLink returned true.
     */
    private fun uploadTeamLogo(container: TeamDataContainer) {
        if (view != null) {
            val request = UploadTeamImageUseCase(
                schedulersFactory, container.logoUri?.path!!,
                container.imageUploadUrl!!
            )
            logoUploadRequests.add(request)
            request.subscribe(
                UploadTeamLogoSubscriber(
                    view!!, request,
                    container
                )
            )
        }
    }

    /**
     * Third stage: sends the file key from the link stage as the logo, together with the
     * container's name and tenant.
     */
    private fun createTeam(container: TeamDataContainer) {
        if (view != null) {
            val createData = CreateTeamData()
            createData.setLogo(container.imageUploadKey)
            createData.setName(container.name)
            createData.setTenant(container.tenant)

            val request = CreateTeamUseCase(teamApi, schedulersFactory, createData, repoProvider)
            createTeamRequests.add(request)
            request.subscribe(
                CreateTeamSubscriber(
                    view!!, request,
                    container
                )
            )
        }
    }

    /**
     * Failure path: the removed container no longer counts for hasContainers, and the view resets
     * the logo for its label.
     */
    private fun removeTeamContainer(container: TeamDataContainer) {
        createTeamContainer.remove(container)
        view?.resetLogo(container.label)
    }

    private inner class GetTeamLogoUrlSubscriber(
        view: BaseView,
        private val useCase: GetTeamLogoUploadLinkUseCase,
        private val dataContainer: TeamDataContainer
    ) :
        ErrorSubscriber<GetTeamLogoUploadLinkEntity>(
            view, "GetTeamUploadLinkSubscriber",
            exceptionProcessor
        ) {

        /**
         * Moves to the upload stage only when both key and URL arrived; otherwise the container is
         * dropped as a failure.
         */
        override fun onNext(item: GetTeamLogoUploadLinkEntity) {
            Log.d("CreateTeamPresenter", "onNext")
            if (storeUploadLink(item, dataContainer)) {
                uploadTeamLogo(dataContainer)
            } else {
                removeTeamContainer(dataContainer)
                exceptionLogger.logException(IllegalStateException("Url for downloading team logo empty"))
            }
        }

        override fun onCompleted() {
            super.onCompleted()
            uploadLinkRequests.remove(useCase)
        }

        /**
         * Besides untracking the request, this drops the container, so no later stage runs for it.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            uploadLinkRequests.remove(useCase)
            removeTeamContainer(dataContainer)
        }
    }

    private inner class UploadTeamLogoSubscriber(
        view: BaseView,
        private val useCase: UploadTeamImageUseCase,
        private val dataContainer: TeamDataContainer
    ) :
        ErrorSubscriber<Any>(view, "UploadTeamLogoSubscriber", exceptionProcessor) {

        /**
         * The upload result itself is ignored; any emitted item starts team creation.
         */
        override fun onNext(item: Any) {
            Log.d("CreateTeamPresenter", "onNext")
            createTeam(dataContainer)
        }

        override fun onCompleted() {
            super.onCompleted()
            logoUploadRequests.remove(useCase)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            logoUploadRequests.remove(useCase)
            removeTeamContainer(dataContainer)
        }
    }

    private inner class CreateTeamSubscriber(
        view: BaseView,
        private val useCase: CreateTeamUseCase,
        private val dataContainer: TeamDataContainer
    ) : ErrorSubscriber<Team>(view, "CreateTeamSubscriber", exceptionProcessor, true) {

        /**
         * On success the container is removed without a logo reset. The outer view is checked
         * because it becomes null after onDetach.
         */
        override fun onNext(item: Team) {
            Log.d("CreateTeamPresenter", "onNext")
            createTeamContainer.remove(dataContainer)
            this@CreateTeamPresenter.view?.showCreatedTeam(item, dataContainer.label)
        }

        override fun onCompleted() {
            super.onCompleted()
            createTeamRequests.remove(useCase)
        }

        /**
         * A failed create is handled like the earlier failures: the container is dropped and the
         * logo is reset.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            createTeamRequests.remove(useCase)
            removeTeamContainer(dataContainer)
        }
    }

    /**
     * The access token is read once here, when the API client is built.
     */
    init {
        view = createTeamView
        teamApi = serviceGenerator.createCachedServiceWithGson(
            apiHelper, TeamApi::class.java,
            tokenProvider.getAccessToken(),
            GsonHolder.getGson()
        )
    }

    companion object
}
