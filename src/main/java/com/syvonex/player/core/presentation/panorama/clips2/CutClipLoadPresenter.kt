package com.syvonex.player.core.presentation.panorama.clips2

import android.os.Bundle
import com.syvonex.player.core.api.ApiClientFactory
import com.syvonex.player.core.api.AuthStorage
import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.clips.CutClipDetailUseCase
import retrofit2.HttpException
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Presenter to load user-defined cut clip and provide info to the
 * view.
 */
class CutClipLoadPresenter(private var view: ClipEventView?, private val exceptionProcessor: ErrorProcessor, private val apiHelper: ApiHelper, private val accessToken: AuthStorage,
                           /**
                            * The observable scheduler factory.
                            */
                           private val schedulersFactory: SchedulerProvider, private val serviceGenerator: ApiClientFactory) : Presenter {

    /**
     * Hold current subscriptions.
     */
    private val subscriptions = ConcurrentLinkedQueue<UseCase>()

    /**
     * Constructs presenter instance.
     *
     * @param commonFactory the services factory
     * @param view the clip load view
     */
    constructor(commonFactory: ServiceLocator, view: ClipEventView) : this(view, commonFactory.errorProcessor, commonFactory.apiHelper, commonFactory.authStorage, commonFactory.schedulerProvider, commonFactory.apiClientFactory) {}

    /**
     * Nothing starts on attach; each load begins with loadCutClip.
     */
    override fun onAttach() {
        //do nothing
    }

    /**
     * Cancels every load still in flight, then drops them and the view, so late callbacks reach no
     * view.
     */
    override fun onDetach() {
        for (subscription in subscriptions) {
            subscription.unsubscribe()
        }
        subscriptions.clear()
        view = null
    }

    /**
     * Performs an attempt to load clip parameters by id.
     *
     * @param cutClipId id of the clip to load
     * @param bundle input data extras
     */
    fun loadCutClip(cutClipId: String, bundle: Bundle?) {
        //check if the view is not destroyed
        val baseView = view ?: return

        // A new service instance is built per load, using the access token stored at call time.
        val cutClipService = serviceGenerator.createCachedServiceWithGson<ClipsApi>(apiHelper, ClipsApi::class.java,
                accessToken.getAccessToken(),
                GsonHolder.getGson())

        //prepare the use case retrieving cut clip details by using cutClipService and cutClipId,
        //with the scheduler providers and the subscriber (ClipLoadSubscriber)
        val clipDetail = CutClipDetailUseCase(schedulersFactory.io(), schedulersFactory.mainThread(), cutClipService, cutClipId)
        //add registered use case to subscriptions list
        clipDetail.subscribe(ClipLoadSubscriber(baseView, exceptionProcessor, clipDetail, bundle))
        // Stored so onDetach can cancel it. ConcurrentLinkedQueue lets onCompleted remove entries
        // while onDetach iterates, without ConcurrentModificationException.
        subscriptions.add(clipDetail)
    }

    /**
     * Simple subscriber implementation.
     *
     * @param baseView this usually UI widget. It's used to handle remote
     * request lifecycle and error messages.
     * @param exceptionProcessor processor of errors.
     * @param useCase use case to perform clip load
     * @param bundle input data extras
     */
    private inner class ClipLoadSubscriber internal constructor(baseView: BaseView,  //Processor of errors.
                                                                exceptionProcessor: ErrorProcessor,
                                                                /**
                                                                 * The use case to subscribe with.
                                                                 */
                                                                private val useCase: CutClipDetailUseCase,
                                                                /**
                                                                 * Input data extras
                                                                 */
                                                                private val bundle: Bundle?)
        : ErrorSubscriber<Any>(baseView, "DefaultErrorSubscriber", exceptionProcessor) {

        /**
         * @param event the clip details loaded from service
         */
        override fun onNext(event: Any) {
            // The detail stream must emit PersonalClip; any other type throws ClassCastException
            // here.
            onClipLoaded(event as PersonalClip)
        }

        /**
         * Base error handling always runs first. Only an HTTP 404 maps to showClipFinished; every
         * other failure, HTTP or not, maps to showClipStarted.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            if (e is HttpException) {
                if (e.code() == 404) {
                    view?.showClipFinished(useCase.cutClipId)
                    return
                }
            }
            view?.showClipStarted(useCase.cutClipId)
        }

        /**
         * @param item show the loaded clip
         */
        fun onClipLoaded(item: PersonalClip) {
            // The base subscriber sees the item before the view receives it with the original
            // extras.
            super.onNext(item)
            view?.showClipWithExtras(item, bundle)
        }

        /**
         * Only completion removes the use case from the queue. onError does not remove it here, so
         * a failed load stays queued until onDetach.
         */
        override fun onCompleted() {
            super.onCompleted()
            subscriptions.remove(useCase)
        }
    }
}
