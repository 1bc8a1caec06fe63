/*
 * Looks up share ids for one event and passes each to an EventView as a deep-link request,
 * generating a new share id when none exist. onAttach subscribes a PairedStringRequest built from
 * the event's uniqueId and the target. GetShareIdSubscriber then either calls generateDeepLink for
 * every returned ShareEntity or swaps the request field for a GenerateShareIdUseCase, whose
 * subscriber calls generateDeepLink once. onDetach cancels whatever the shared request field
 * holds, so after the swap it cancels the generation call. Failure paths end with showLoading on
 * the view when one is still attached.
 */
package com.syvonex.player.core.presentation.share

import android.util.Log
import com.syvonex.player.core.R
import com.syvonex.player.core.ToastProvider
import com.syvonex.player.core.api.ShareApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.share.GenerateShareIdEntity
import com.syvonex.player.core.api.model.share.GetShareIdEntity
import com.syvonex.player.core.api.model.share.ShareEntity
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.remote.request.GenerateShareIdUseCase
import com.syvonex.player.core.remote.request.PairedStringRequest
import com.syvonex.player.core.util.SystemUtils

class GetShareIdPresenter(
    private var view: EventView?,
    private val event: Event,
    target: String,
    private val commonFactory: ServiceLocator
) : Presenter {

    /**
     * Runs before the property initializers below, because init blocks and property initializers
     * execute in declaration order.
     */
    init {
        SystemUtils.checkNotNull(view, "View can not be null in constructor")
    }

    private val apiHelper = commonFactory.apiHelper
    private val toastProvider: ToastProvider = commonFactory.toastProvider
    /**
     * Read once at construction and passed to createService as the third argument for both share
     * services.
     */
    private val baseUrl: String? = commonFactory.authStorage.getAccessToken()
    /**
     * Declared var because handleShareId replaces it with a GenerateShareIdUseCase when no share
     * id exists.
     */
    private var request: UseCase = PairedStringRequest(
        event.uniqueId,
        target,
        commonFactory.apiClientFactory.createService(
            apiHelper,
            ShareApi::class.java,
            baseUrl,
            GsonHolder.selectGson(false)
        )
    )

    override fun onDetach() {
        view?.showLoading()
        request.unsubscribe()
        view = null
    }

    override fun onAttach() {
        // The view is null here after onDetach; in that case the attach only logs and shows a
        // failure toast.
        if (view == null) {
            Log.e(TAG, "Can't share event; GetShareIdView == null")
            toastProvider.showToast(R.string.error_deep_link_generation_failed, 1, 0)
            return
        }

        view?.apply {
            request.subscribe(GetShareIdSubscriber(this))
            // hideLoading runs right after subscribing, not when results arrive.
            hideLoading()
        }
    }

    private inner class GetShareIdSubscriber(errorView: BaseView) : ErrorSubscriber<GetShareIdEntity>(
        errorView,
        "GetShareIdSubscriber",
        commonFactory.errorProcessor
    ) {

        override fun onNext(item: GetShareIdEntity) = handleShareId(item)
        override fun onError(e: Throwable) {
            super.onError(e)
            view?.showLoading()
        }

        /**
         * The view is read again because onDetach may have cleared it while the request was
         * running.
         */
        private fun handleShareId(item: GetShareIdEntity) {
            if (view == null) {
                Log.e(tag, " Can't generate deepLink for sharing; getShareIdView == null")
                toastProvider.showToast(R.string.error_deep_link_generation_failed, 1, 0)
                return
            }
            val data = item.data
            // A non-empty list yields one generateDeepLink call, and so one showEvent, per entity;
            // for example, two entities give two showEvent calls.
            if (data != null && data.isNotEmpty()) {
                data.forEach { shareEntity ->
                    with(view!!) {
                        generateDeepLink(shareEntity, this, event)
                    }
                }
            } else {
                // No share id exists yet, so a new one is generated
                Log.i(tag, " Cant generate deepLink for sharing; No existing shareId")
                // Cancelling the lookup before reassigning keeps request pointing at the only live
                // call, which is the one onDetach later cancels.
                request.unsubscribe()
                request = with(
                    GenerateShareIdUseCase(
                        event.uniqueId,
                        commonFactory.apiClientFactory.createService(
                            apiHelper,
                            ShareApi::class.java,
                            baseUrl,
                            GsonHolder.selectGson(false)
                        )
                    )
                ) {
                    subscribe(
                        GenerateShareIdSubscriber(view!!)
                    )
                    this
                }
            }
        }
    }

    private inner class GenerateShareIdSubscriber(errorView: BaseView) : ErrorSubscriber<GenerateShareIdEntity>(
        errorView,
        "GenerateShareIdSub",
        commonFactory.errorProcessor
    ) {

        override fun onNext(item: GenerateShareIdEntity) = handleGeneratedShareId(item)

        override fun onCompleted() {
            super.onCompleted()
            view?.showLoading()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            view?.showLoading()
        }

        private fun handleGeneratedShareId(item: GenerateShareIdEntity) {
            if (view == null) {
                Log.e(tag, " Cant generate deepLink for sharing; getShareIdView == null")
                toastProvider.showToast(R.string.error_deep_link_generation_failed, 1, 0)
                return
            }

            // A null data field is reported as a failure, with a toast and showLoading instead of
            // a deep link.
            if (item.data != null) {
                generateDeepLink(item.data!!, view!!, event)
            } else {
                toastProvider.showToast(R.string.error_deep_link_generation_failed, 1, 0)
                view?.showLoading()
            }
        }
    }

    /**
     * Passes the entity's id, type and attributes.target to showEvent. attributes.target must be
     * non-null, because `!!` throws otherwise. When attributes itself is null, the method only
     * logs, toasts and calls showLoading.
     */
    private fun generateDeepLink(shareEntity: ShareEntity, eventView: EventView, event: Event) {
        val shareId = shareEntity.id
        val shareType = shareEntity.type
        val attributes = shareEntity.attributes
        when {
            attributes != null -> eventView.showEvent(event, shareId, shareType, attributes.target!!)
            else -> {
                Log.e(TAG, " Cant generate deepLink for sharing attributes == null")
                toastProvider.showToast(R.string.error_deep_link_generation_failed, 1, 0)
                eventView.showLoading()
            }
        }
    }

    companion object GetShareIdPresenterFactory {
        private const val TAG = "GetShareIdPresenter"
    }
}
