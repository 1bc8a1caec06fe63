/*
 * Requests a share link for one PersonalClip and shows the result on a ShareClipLinkView. A
 * GenerateShareClipLinkUseCase is built at construction from the clip's clipId. onAttach
 * subscribes GetShareClipLinkSubscriber, which carries the clip so that both showSharedClip and
 * showError receive it alongside the outcome. onDetach clears the view and cancels the request,
 * after which callbacks show nothing.
 */
package com.syvonex.player.core.presentation.share

import android.util.Log
import com.syvonex.player.core.R
import com.syvonex.player.core.ToastProvider
import com.syvonex.player.core.api.ShareApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.share.ShareClipEntity
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.remote.request.GenerateShareClipLinkUseCase
import com.syvonex.player.core.util.SystemUtils

class ShareClipLinkPresenter(
    private var view: ShareClipLinkView?,
    private val service: ShareApi,
    private val toastProvider: ToastProvider,
    private val exceptionProcessor: ErrorProcessor,
    schedulersFactory: SchedulerProvider,
    private val clip: PersonalClip
) : Presenter {

    init {
        // Runs before shareRequest is initialised, as init blocks and property initialisers run in
        // declaration order.
        SystemUtils.checkNotNull(view, "GetShareIdView")
    }

    /**
     * The clip must have a clipId, because `!!` throws during construction when it is null.
     */
    private val shareRequest: UseCase = GenerateShareClipLinkUseCase(schedulersFactory, service, clip.clipId!!)

    override fun onDetach() {
        view = null
        shareRequest.unsubscribe()
    }

    override fun onAttach() {
        // Reached when onAttach follows onDetach; the only results are a log entry and a failure
        // toast.
        if (view == null) {
            Log.e("GenerateSharedClipLink", "Can't get shared event; GetShareIdView == null")
            toastProvider.showToast(R.string.error_deep_link_processing_sharing_failed, 1, 0)
            return
        }
        view?.apply {
            shareRequest.subscribe(GetShareClipLinkSubscriber(this, clip))
        }
    }

    /**
     * Carries the clip given at subscribe time so that it reaches the view on success and on
     * error.
     */
    private inner class GetShareClipLinkSubscriber(
        errorView: BaseView,
        private val personalClip: PersonalClip
    ) : ErrorSubscriber<ShareClipEntity>(
            errorView,
            "GetShareClipLinkSubscriber",
            exceptionProcessor
        ) {

        private val logTag = "GetShareClipLink"

        override fun onNext(item: ShareClipEntity) = displaySharedClip(item)

        /**
         * Base error handling runs first, and then the view gets the clip whose link failed.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            view?.showError(personalClip)
        }

        private fun displaySharedClip(sharedClipEntity: ShareClipEntity) {
            // The view may have been cleared by onDetach while the request was running.
            if (view == null) {
                Log.e(logTag, " Can't show shared clip; getShareClipView == null")
                toastProvider.showToast(R.string.error_deep_link_processing_sharing_failed, 1, 0)
                return
            }
            view?.showSharedClip(sharedClipEntity, personalClip)
        }
    }

    companion object ShareClipLinkPresenterFactory {
        /**
         * Builds the ShareApi service from the locator's apiHelper, access token and
         * GsonHolder.selectGson(false), and adds the locator's toast provider, error processor and
         * scheduler provider.
         */
        fun create(
            getShareClipLinkView: ShareClipLinkView,
            factory: ServiceLocator,
            clip: PersonalClip
        ) =
            with(factory) {
                ShareClipLinkPresenter(
                    getShareClipLinkView,
                    apiClientFactory.createService(
                        apiHelper,
                        ShareApi::class.java,
                        authStorage.getAccessToken(),
                        GsonHolder.selectGson(false)
                    ),
                    toastProvider,
                    errorProcessor,
                    schedulerProvider,
                    clip
                )
            }
    }
}
