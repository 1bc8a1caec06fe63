/*
 * Requests a highlight built from existing clips for a HighlightFromClips payload, then shows
 * either the result or an error on a HighlightFromClipsView. onAttach creates a
 * HighlightFromClipsUseCase on the io and main-thread schedulers and subscribes a ClipSubscriber
 * to it. onDetach only clears the view. The subscriber resets the PERSONAL_HIGHLIGHT_FROM_CLIPS
 * timeout on every result or error before updating the view.
 */
package com.syvonex.player.core.presentation.highlight

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.environment.TimeoutHelper
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.highlight.clips.HighlightFromClipsUseCase
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip

class HighlightFromClipsPresenter(
    var view: HighlightFromClipsView?,
    private val service: ClipsApi,
    private val schedulers: SchedulerProvider,
    val timeoutHelper: TimeoutHelper,
    private val exceptionProcessor: ErrorProcessor,
    private val highlightData: HighlightFromClips
) : Presenter {
    /**
     * Assigned only in onAttach, and only while a view is present; each such attach replaces it
     * with a new use case.
     */
    private lateinit var useCase: HighlightFromClipsUseCase

    override fun onAttach() {
        val currentView = view
        if (currentView != null) {
            useCase = HighlightFromClipsUseCase(
                highlightData, schedulers.io(), schedulers
                    .mainThread(), service
            )
            useCase.subscribe(ClipSubscriber(currentView, "CreateHighlightFromClipsPresenter", exceptionProcessor))
        }
    }

    override fun onDetach() {
        view = null
    }

    /**
     * Inside this class, view is the presenter's nullable field rather than the constructor
     * argument, so callbacks that arrive after onDetach skip the UI.
     */
    inner class ClipSubscriber(
        view: BaseView,
        tag: String,
        processor: ErrorProcessor
    ) : ErrorSubscriber<Any>(view, tag, processor, true) {
        override fun onNext(item: Any?) {
            val clip = item as PersonalClip
            deliverClip(clip)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)
            view?.showError()
        }

        fun deliverClip(item: PersonalClip) {
            super.onNext(item)
            timeoutHelper.resetTime(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)
            view?.showHighlight(item)
        }
    }
}
