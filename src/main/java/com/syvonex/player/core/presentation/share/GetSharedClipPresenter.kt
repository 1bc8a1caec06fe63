/*
 * Loads a shared PersonalClip by its clip token and hands it to a GetSharedClipView. The
 * constructor builds one GetSharedClipUseCase from the scheduler provider, service and token.
 * onAttach subscribes GetShareClipSubscriber to it, and onDetach clears the view and cancels it.
 * Success calls showClip, while failure runs the base error handling and then showErrorMessage
 * with the token; neither reaches the view once it has been cleared.
 */
package com.syvonex.player.core.presentation.share

import android.util.Log
import com.syvonex.player.core.R
import com.syvonex.player.core.ToastProvider
import com.syvonex.player.core.api.ShareApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.remote.request.GetSharedClipUseCase
import com.syvonex.player.core.util.SystemUtils

class GetSharedClipPresenter(
    private var view: GetSharedClipView?,
    private val service: ShareApi,
    private val toastProvider: ToastProvider,
    private val exceptionProcessor: ErrorProcessor,
    schedulersFactory: SchedulerProvider,
    private val clipToken: String
) : Presenter {

    /**
     * Runs before request is initialised, since init blocks and property initialisers execute in
     * declaration order.
     */
    init {
        SystemUtils.checkNotNull(service, "service")
        SystemUtils.checkNotNull(view, "GetShareIdView")
        SystemUtils.checkNotNull(clipToken, "clipToken")
        SystemUtils.checkNotNull(toastProvider, "ToastProvider")
        SystemUtils.checkNotNull(exceptionProcessor, "ExceptionProcessor")
    }

    /**
     * Built once and never replaced, so each attach subscribes to this same use case.
     */
    private val request: UseCase = GetSharedClipUseCase(schedulersFactory, service, clipToken)

    override fun onDetach() {
        // Clearing the view first means results arriving during cancellation are not shown.
        view = null
        request.unsubscribe()
    }

    override fun onAttach() {
        // Reached when onAttach follows onDetach; the user gets a failure toast and nothing is
        // requested.
        if (view == null) {
            Log.e("GetSharedClipPresenter", "Can't get shared event; GetShareIdView == null")
            toastProvider.showToast(R.string.error_deep_link_processing_sharing_failed, 1, 0)
            return
        }
        view?.apply {
            request.subscribe(GetShareClipSubscriber(this))
        }
    }

    private inner class GetShareClipSubscriber(errorView: BaseView) : ErrorSubscriber<PersonalClip>(
        errorView,
        "GetShareClipSubscriber",
        exceptionProcessor
    ) {

        private val logTag = "GetShareClipSubscriber"

        override fun onNext(item: PersonalClip) = handleSharedClip(item)
        override fun onError(e: Throwable) {
            super.onError(e)
            view?.showErrorMessage(clipToken)
        }

        private fun handleSharedClip(item: PersonalClip) {
            // Checked again because the view can be cleared while the request is running.
            if (view == null) {
                Log.e(logTag, " Can't show shared clip; getShareClipView == null")
                toastProvider.showToast(R.string.error_deep_link_processing_sharing_failed, 1, 0)
                return
            }
            view?.showClip(item)
        }
    }

    companion object GetSharedClipPresenterFactory {
        /**
         * Creates the ShareApi service from the locator's apiHelper, the stored access token and
         * the Gson from GsonHolder.selectGson(false). It then wires in the locator's toast
         * provider, error processor and scheduler provider.
         */
        fun create(
            getShareClipView: GetSharedClipView,
            factory: ServiceLocator,
            clipToken: String
        ) =
            with(factory) {

                SystemUtils.checkNotNull(factory, "CommonFactory")

                GetSharedClipPresenter(
                    getShareClipView,
                    apiClientFactory.createService(
                        apiHelper,
                        ShareApi::class.java,
                        authStorage.getAccessToken(),
                        GsonHolder.selectGson(false)
                    ),
                    toastProvider,
                    errorProcessor,
                    schedulerProvider,
                    clipToken
                )
            }
    }
}
