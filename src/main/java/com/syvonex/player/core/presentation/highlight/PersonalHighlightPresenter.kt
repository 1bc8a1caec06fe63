/*
 * Publishes a personal highlight through PublishHighlightUseCase and routes the resulting clip to
 * one of two view callbacks. createHighlightFromClips and createHighlightFromIds differ only in
 * the boolean they pass to the use case, true and false respectively. Both need an attached view,
 * and both subscribe a ClipsHighlightSubscriber tied to that exact use case. onAttach does
 * nothing, so work starts only through these two methods. onDetach unsubscribes the latest use
 * case and clears the view.
 */
package com.syvonex.player.core.presentation.highlight

import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.environment.TimeoutHelper
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.highlight.clips.PublishHighlightUseCase
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.provider.Supplier

class PersonalHighlightPresenter(
    private var view: PersonalHighlightView?, private val service: EventApi,
    private val schedulers: SchedulerProvider, private var timeoutHelper: TimeoutHelper,
    private val repositoryProvider: Supplier<PersonalClipRepository>,
    private val exceptionProcessor: ErrorProcessor
) : Presenter {
    private var useCase: PublishHighlightUseCase? = null
    private val labels: List<EventLabel>

    init {
        labels = listOf()
    }

    fun createHighlightFromClips(highlightId: String) {
        val currentView = view
        if (currentView != null) {
            // Each call overwrites useCase, so onDetach unsubscribes only the most recent one.
            useCase = PublishHighlightUseCase(
                schedulers.io(),
                schedulers.mainThread(), service, true, highlightId, repositoryProvider
            )
            useCase!!.subscribe(
                ClipsHighlightSubscriber(
                    currentView, "CreateHighlightFromClipsPresenter", exceptionProcessor,
                    useCase!!
                )
            )
        }
    }

    fun createHighlightFromIds(highlightId: String) {
        val currentView = view
        if (currentView != null) {
            useCase = PublishHighlightUseCase(
                schedulers.io(),
                schedulers.mainThread(), service, false, highlightId, repositoryProvider
            )
            useCase!!.subscribe(
                ClipsHighlightSubscriber(
                    currentView, "CreateHighlightFromClipsPresenter", exceptionProcessor,
                    useCase!!
                )
            )
        }
    }

    override fun onAttach() {}
    override fun onDetach() {
        if (useCase != null) useCase!!.unsubscribe()
        view = null
    }

    /**
     * The subscriber keeps its own use case reference, so isPublished is asked of the use case it
     * was created with, even if a later call replaces the presenter's field.
     */
    private inner class ClipsHighlightSubscriber internal constructor(
        view: BaseView,
        tag: String,
        processor: ErrorProcessor,
        private val useCase: PublishHighlightUseCase
    ) : ErrorSubscriber<Any>(view, tag, processor, true) {
        override fun onNext(item: Any?) {
            val clip = item as PersonalClip
            deliverClip(clip)
        }

        fun deliverClip(item: PersonalClip) {
            super.onNext(item)
            // A published use case routes the clip to showClipHighlight, and otherwise it goes to
            // showServerHighlight. Here view is the presenter's field, so nothing is shown after
            // onDetach.
            if (useCase.isPublished()) {
                if (view != null) view!!.showClipHighlight(item)
            } else {
                if (view != null) view!!.showServerHighlight(item)
            }
        }
    }
}
