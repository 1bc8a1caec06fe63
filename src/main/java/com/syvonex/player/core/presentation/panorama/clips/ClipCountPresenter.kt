/*
 * Fetches the number of clips for a set of labels and hands it both to the view and to a
 * CountStorage. onAttach cancels any earlier count request and starts a new one that works on the
 * io scheduler and reports on the main thread. The inner subscriber shows and saves the count on
 * success. On error it lets the base error handling run first and then hides the count. onDetach
 * cancels the request and drops the view.
 */
package com.syvonex.player.core.presentation.panorama.clips

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.clips.CutClipCountUseCase

class ClipCountPresenter(
        view: ClipCountView?,
        private val clipsService: ClipsApi,
        private val schedulersFactory: SchedulerProvider,
        private val exceptionProcessor: ErrorProcessor,
        val labels: List<EventLabel>,
        val countStorage: CountStorage)
    : Presenter {
    private var countSubscription: UseCase? = null
    /**
     * Readable from outside, but only this class can clear it, which onDetach does.
     */
    var view: ClipCountView? = view
        private set

    override fun onDetach() {
        countSubscription?.unsubscribe()
        view = null
    }

    override fun onAttach() {
        countSubscription?.unsubscribe()
        val currentView = view
        if (currentView != null) {
            // Kept in countSubscription so a second onAttach or onDetach can cancel it.
            val useCase = CutClipCountUseCase(schedulersFactory.io(), schedulersFactory.mainThread(),
                    clipsService, labels).also { countSubscription = it }
            useCase.subscribe(ClipCountSubscriber(currentView, exceptionProcessor))
        }
    }

    private inner class ClipCountSubscriber(errorView: BaseView, processor: ErrorProcessor)
        : ErrorSubscriber<Any>(errorView, "GetClipCountSubscriber", processor, false) {

        @Suppress("UNCHECKED_CAST")
        override fun onNext(o: Any?) {
            // Any Number is narrowed with toInt, so a Long of 42 reaches the view as 42.
            handleCount((o as Number).toInt())
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            view?.hideCount()
        }

        fun handleCount(i: Int) {
            // The base subscriber sees the value before the view and storage do.
            super.onNext(i)
            view?.showClipCount(labels, i)
            // Saved even when the view has been detached, since this line does not depend on view.
            countStorage.saveCount(i)
        }
    }
}
