/*
 * Fetches a manual configuration link for one event and shows its scoreboard URL through a
 * MessageView. subscribe() cancels any pending request and builds a
 * GetManualConfigurationLinkUseCase that works on the io scheduler and delivers on the main
 * thread. It hands results to GetScoreboardSubscriber, which shows a titled message on success;
 * its parent ScoreboardErrorSubscriber shows a plain message on failure. Both subscribers read the
 * presenter's current view field, so once onDetach clears it they show nothing.
 */
package com.syvonex.player.core.presentation.message

import com.syvonex.player.core.api.ScoreboardApi
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.ManualConfigurationLink
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.usecase.event.GetManualConfigurationLinkUseCase

class ScoreboardPresenter(
    val eventId: String,
    private val exceptionProcessor: ErrorProcessor,
    private val service: ScoreboardApi,
    private val schedulersFactory: SchedulerProvider,
    private var view: MessageView?
) : Presenter {

    /**
     * Holds the in-flight use case so that a repeated subscribe() or onDetach can cancel it; it
     * stays null until the first subscribe().
     */
    private var request: GetManualConfigurationLinkUseCase? = null

    override fun onDetach() {
        request?.unsubscribe()
        view = null
    }

    /**
     * Attaching starts nothing; the caller must call subscribe() itself to load the link.
     */
    override fun onAttach() = Unit

    fun subscribe() {
        // Does nothing while no view is attached, including after onDetach has cleared it.
        view?.apply {
            request?.unsubscribe()
            request = with(
                GetManualConfigurationLinkUseCase(
                    schedulersFactory.io(),
                    schedulersFactory.mainThread(),
                    service,
                    eventId
                )
            ) {
                subscribe(GetScoreboardSubscriber(this@apply, exceptionProcessor))
                this
            }
        }
    }

    private open inner class ScoreboardErrorSubscriber(
        errorView: BaseView,
        processor: ErrorProcessor
    ) : ErrorSubscriber<ManualConfigurationLink>(errorView, GetScoreboardSubscriber::class.java.simpleName, processor, true) {
        /**
         * Shows the event id as a message before the base error handling runs.
         */
        override fun onError(e: Throwable) {
            view?.showMessage(eventId)
            super.onError(e)
        }
    }

    private inner class GetScoreboardSubscriber(
        errorView: BaseView,
        processor: ErrorProcessor
    ) : ScoreboardErrorSubscriber(errorView, processor) {

        override fun onNext(item: ManualConfigurationLink) {
            openScoreboard(item)
        }

        private fun openScoreboard(item: ManualConfigurationLink) {
            view?.showTitledMessage(eventId, item.scoreboardUrl)
        }
    }

    companion object ScoreboardPresenterFactory {
        /**
         * Builds the presenter from the locator's error processor and scheduler provider, plus a
         * ScoreboardApi service created with the locator itself.
         */
        fun create(factory: ServiceLocator, eventId: String, view: MessageView): ScoreboardPresenter {
            return with(factory) {
                ScoreboardPresenter(
                    eventId,
                    errorProcessor,
                    apiClientFactory.createService(
                        factory,
                        ScoreboardApi::class.java
                    ),
                    schedulerProvider,
                    view
                )
            }
        }
    }
}
