package com.syvonex.player.core.presentation.panorama.clips2

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.environment.TimeoutHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.CutClipData
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.clips.CutClipUseCase
import com.syvonex.player.core.util.ExceptionLogger

/**
 * Presenter allowing to create the highlight
 */
class CreateCutClipPresenter
/**
 * Create highlight presenter
 *
 * @param view the cut clip view
 * @param timeoutHelper the helper that manages a timer transactions
 * @param exceptionProcessor the error processor
 * @param schedulersFactory the schedulers factory
 * @param exceptionLogger the logger
 * @param service the highlight service
 */
constructor(view: CutClipView?, private val timeoutHelper: TimeoutHelper, private val exceptionProcessor: ErrorProcessor, private val schedulersFactory: SchedulerProvider, private val exceptionLogger: ExceptionLogger,
                    /**
                     * Cut clip service
                     */
                    private val service: ClipsApi) : Presenter {

    /**
     * The [CutClipView]
     */
    private var view: CutClipView? = null

    /**
     * Create highlight use case
     */
    private var createUseCase: CutClipUseCase? = null

    /**
     * Highlight parameters
     */
    private var cutClipData: CutClipData? = null

    init {
        this.view = view
    }

    /**
     * Create presenter
     *
     * @param view the cut clip view
     * @param factory the [ServiceLocator] factory
     */
    constructor(view: CutClipView, factory: ServiceLocator) : this(view, factory.timeoutHelper, factory.errorProcessor, factory.schedulerProvider,
            factory.exceptionLogger, factory.apiClientFactory.createCachedServiceWithGson<ClipsApi>(factory.apiHelper, ClipsApi::class.java,
            factory.authStorage.getAccessToken(), GsonHolder.selectGson(false))) {
    }

    // Must be set before onAttach, because onAttach builds the use case from the value held at
    // that moment. A later change does not affect a request already started.
    fun setCutClipData(cutClipData: CutClipData?) {
        this.cutClipData = cutClipData
    }

    // The use case is unsubscribed but the field keeps it. Clearing the view turns late callbacks
    // into no-ops.
    override fun onDetach() {
        if (createUseCase != null) {
            createUseCase!!.unsubscribe()
        }
        view = null
    }

    // Every attach builds a new use case and starts a new create request with the current
    // cutClipData.
    override fun onAttach() {
        createUseCase = CutClipUseCase(schedulersFactory.io(), schedulersFactory.mainThread(), service, cutClipData)
        // The subscriber is an inner class and reports through the presenter's current view, so
        // after onDetach its callbacks do nothing.
        createUseCase!!.subscribe(CreateCutClipSubscriber(view))
    }

    private inner class CreateCutClipSubscriber internal constructor(baseView: BaseView?) : ErrorSubscriber<Any>(baseView, "CreateCutClipServerSubscriber", exceptionProcessor, true) {

        /**
         * The create stream must emit ClipEntity; any other type throws ClassCastException here.
         */
        override fun onNext(event: Any) {
            handleClipCreated(event as ClipEntity)
        }

        /**
         * Error handling by the base subscriber runs first. The REMOTE_CLIPS timer is then reset,
         * as on success, before the view is told.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            timeoutHelper.resetTime(EventLabel.REMOTE_CLIPS)
            view?.onCreateFailed()
        }

        /**
         * Success and failure both reset the REMOTE_CLIPS timer, so its state does not depend on
         * the outcome.
         */
        internal fun handleClipCreated(entity: ClipEntity) {
            super.onNext(entity)
            timeoutHelper.resetTime(EventLabel.REMOTE_CLIPS)
            val clipId = entity.id
            // Throws if the created entity has a null id.
            view?.onCutClipCreated(clipId!!)
        }

    }

    companion object
}
