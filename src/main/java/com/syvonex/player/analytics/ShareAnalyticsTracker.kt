/*
 * Decorates a GetSharedClipView, so the presenter reports shared-clip outcomes without knowing
 * about analytics. Two callbacks each build a private MixpanelEvent with a fresh
 * MixpanelPropertyBuilder, send it, then delegate; the other two only delegate. The event classes
 * share no state and add one property each.
 */
package com.syvonex.player.analytics

import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.analytics.MixpanelEvent
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.share.GetSharedClipView
import com.syvonex.player.core.util.ExceptionLogger

/**
 * Stands between GetSharedClipPresenter and the screen that opened a shared clip link: each
 * result is reported to Mixpanel (the clip was opened, or its token failed) and then handed to
 * the wrapped view unchanged.
 */
class ShareAnalyticsTracker(
    private val view: GetSharedClipView,
    private val mixpanel: MixpanelAPI,
    private val exceptionLogger: ExceptionLogger
) : GetSharedClipView {

    override fun showClip(item: PersonalClip) {
        // The event is sent before the wrapped view runs, so it is recorded even if showClip then
        // throws.
        SharedClipOpenedEvent(item.clipId).sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
        view.showClip(item)
    }

    override fun showErrorMessage(clipToken: String) {
        SharedClipFailedEvent(clipToken).sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
        view.showErrorMessage(clipToken)
    }

    /**
     * Generic errors and the empty state pass straight through without an event.
     */
    override fun showError(errorMessage: String?) {
        view.showError(errorMessage)
    }

    override fun showEmpty() {
        view.showEmpty()
    }

    private class SharedClipOpenedEvent(private val clipId: String?) : MixpanelEvent() {

        override val eventName: String
            get() = "SharedClipOpened_SE"

        override fun addProperties(properties: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
            properties.apply {
                // clipId is nullable and is passed on as is.
                putString("ContentId", clipId)
            }
    }

    private class SharedClipFailedEvent(private val clipToken: String) : MixpanelEvent() {

        override val eventName: String
            get() = "SharedClipOpenFailed_SE"

        override fun addProperties(properties: MixpanelPropertyBuilder): MixpanelPropertyBuilder =
            properties.apply {
                // Records the token that was passed to showErrorMessage.
                putString("ClipToken", clipToken)
            }
    }
}
