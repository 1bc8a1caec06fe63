/*
 * Fetches a personal highlight for the current HighlightData on the io scheduler and delivers it
 * to a HighlightServerView on the main thread. onAttach builds a fresh
 * HighlightPersonalClipsUseCase from highlightData and subscribes an inner subscriber. onDetach
 * unsubscribes that use case and drops the view. The subscriber resets the PERSONAL_HIGHLIGHT
 * timeout on both success and error, then calls the view only if one is still attached. The
 * companion factory assembles the API client and helpers from a ServiceLocator.
 */
package com.syvonex.player.core.presentation.highlight

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.environment.TimeoutHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.highlight.clips.HighlightPersonalClipsUseCase
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip

class CreateHighlightServerPresenter(
    private var view: HighlightServerView?, private val service: ClipsApi,
    private val schedulers: SchedulerProvider, private val timeoutHelper: TimeoutHelper,
    private val exceptionProcessor: ErrorProcessor,
    private var highlightData: HighlightData
) : Presenter {
    /**
     * Holds only the latest subscription; onAttach unsubscribes it before replacing it, and
     * onDetach unsubscribes it before dropping the view.
     */
    private var useCase: HighlightPersonalClipsUseCase? = null
    override fun onDetach() {
        if (useCase != null) useCase!!.unsubscribe()
        view = null
    }

    override fun onAttach() {
        if (view != null) {
            // Unsubscribing first keeps a repeated attach from leaving an older request that still
            // delivers to the view.
            if (useCase != null) useCase!!.unsubscribe()
            useCase = HighlightPersonalClipsUseCase(
                schedulers.io(),
                schedulers.mainThread(), service, highlightData
            )
            val currentView = view
            if (currentView != null) {
                useCase!!.subscribe(HighlightServerSubscriber(currentView))
            }
        }
    }

    /**
     * The view constructor argument only feeds ErrorSubscriber. Inside this class, view resolves
     * to the presenter's nullable field, so results arriving after onDetach reach no view.
     */
    private inner class HighlightServerSubscriber(view: BaseView) :
        ErrorSubscriber<Any>(view, "CreateHighlightServerSubscriber", exceptionProcessor, true) {
        override fun onNext(item: Any?) {
            // Any item that is not a PersonalClip throws ClassCastException here.
            val clip = item as PersonalClip
            deliverHighlight(clip)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT)
            if (view != null) {
                view!!.showServerError()
            }
        }

        fun deliverHighlight(item: PersonalClip) {
            super.onNext(item)
            timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT)
            if (view != null) view!!.showHighlight(item)
        }
    }

    /**
     * Takes effect only at the next onAttach, because the use case captures highlightData when it
     * is built.
     */
    fun setHighlightData(highlightData: HighlightData) {
        this.highlightData = highlightData
    }

    companion object HighlightServerPresenterFactory {
        fun create(
            commonFactory: ServiceLocator,
            highlightView: HighlightServerView,
            highlightData: HighlightData
        ): CreateHighlightServerPresenter {
            // The ClipsApi service is built with the stored access token and the Gson chosen by
            // selectGson(false).
            val cutClipService = commonFactory.apiClientFactory.createService(
                commonFactory
                    .apiHelper, ClipsApi::class.java, commonFactory.authStorage
                    .getAccessToken(), GsonHolder.selectGson(false)
            )
            val schedulers = commonFactory.schedulerProvider
            val timeoutHelper = commonFactory.timeoutHelper
            val exceptionProcessor = commonFactory.errorProcessor
            return CreateHighlightServerPresenter(
                highlightView, cutClipService, schedulers, timeoutHelper,
                exceptionProcessor, highlightData
            )
        }
    }
}
