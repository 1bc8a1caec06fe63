/*
 * Checks whether the API supports this app version and reports the result to the user and to a
 * settings view. onAttach sends one request through the default API helper and asks the
 * application for an update dialog when the version is deprecated. refreshRequests cancels
 * outstanding requests and starts one each for production, staging and development, each with its
 * own URL provider. Their subscribers report each environment's support flag to the view, or false
 * on error. onDetach cancels those requests and drops the view.
 */
package com.syvonex.player.presentation.settings

import android.util.Log
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.ApiVersionApi
import com.syvonex.player.core.api.ServerUrlProvider
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.environment.EnvironmentType
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.support.ApiSupportEntity
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.remote.fetch.SourceRequest
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.UseCase
import java.util.LinkedList

class SupportApiPresenter @JvmOverloads constructor(
    private val factory: ServiceLocator,
    private val urls: Map<EnvironmentType, String>,
    private var view: SupportView? = null
): Presenter {

    companion object {
        private const val LOG_TAG = "SupportApiPresenter"
    }

    /**
     * Service for the default environment, used only by the onAttach check.
     */
    private val apiHelper: ApiHelper = factory.apiHelper
    private val apiService: ApiVersionApi = factory.apiClientFactory
        .createCachedServiceWithGson(apiHelper, ApiVersionApi::class.java, null,
            GsonHolder.getGson())
    /**
     * The onAttach request, unsubscribed when replaced and on completion; onDetach leaves it
     * alone.
     */
    private var activeRequest: SourceRequest? = null
    /**
     * Per-environment requests, each removed by its subscriber on completion and all unsubscribed
     * on refresh and detach.
     */
    private val pendingRequests = LinkedList<UseCase>()

    override fun onAttach() {
        activeRequest?.unsubscribe()

        // Default error subscriber
        val errorProcessor = factory.errorProcessor

        val subscriber = object : ErrorSubscriber<ApiSupportEntity>(null,
                "DefaultErrorSubscriber", errorProcessor, true) {

            override fun onNext(item: ApiSupportEntity) {
                handleSupportResponse(item)
            }

            private fun handleSupportResponse(item: ApiSupportEntity) {
                super.onNext(item)
                item.data?.attributes?.let {
                    // Both flags are forced non-null; dialog mode 2 is shown for a deprecated but
                    // still supported version and mode 1 for an unsupported one.
                    if (it.isDeprecated!!) {
                        if (it.isSupported!!) {
                            SyvonexApplication.getInstance2().showApplicationUpdateDialog(2, null)
                        } else {
                            SyvonexApplication.getInstance2().showApplicationUpdateDialog(1, null)
                        }
                    } else {
                        Log.i(tag, "Using last app version")
                    }
                }
            }

            override fun onCompleted() {
                super.onCompleted()
                activeRequest?.unsubscribe()
            }
        }

        val request = SourceRequest(apiHelper, apiService)
        request.subscribe(subscriber)
        activeRequest = request
    }

    override fun onDetach() {
        pendingRequests.forEach { it.unsubscribe() }
        pendingRequests.clear()
        view = null
    }

    /**
     * Refresh list of requests to render environments. Makes three requests to each of supported
     * environment.
     * Cancels previous requests.
     */
    fun refreshRequests() {
        // Local copy so the null check holds while the requests are built.
        val view = view
        if (view == null) {
            Log.e(LOG_TAG, " Bad configuration; view = null.")
            return
        }
        // Cancels the previous round before starting three new requests.
        pendingRequests.forEach { it.unsubscribe() }
        pendingRequests.clear()

        val prodRequest = createRequest(EnvironmentType.PRODUCTION)
        pendingRequests.add(prodRequest)
        val stagingRequest = createRequest(EnvironmentType.STAGING)
        pendingRequests.add(stagingRequest)
        val devRequest = createRequest(EnvironmentType.DEVELOPMENT)
        pendingRequests.add(devRequest)
    }

    private fun createRequest(environment: EnvironmentType): SourceRequest {
        val settings = factory.settings
        // Each environment gets its own URL provider from the urls map, and the service built from
        // it uses that provider.
        val urlProvider: ApiHelper = ServerUrlProvider(settings, environment, urls)
        val apiService = factory.apiClientFactory.createCachedServiceWithGson(
            urlProvider, ApiVersionApi::class.java, null, GsonHolder.getGson())
        val request = SourceRequest(urlProvider, apiService)

        // view!! relies on refreshRequests having checked view before calling this.
        val subscriber = SupportRequestSubscriber(view!!, true, request)
        request.subscribe(subscriber)
        return request
    }

    private inner class SupportRequestSubscriber(errorView: BaseView, canShowRetryDialog: Boolean,
                                         private val request: SourceRequest):
            ErrorSubscriber<ApiSupportEntity>(errorView, "SupportRequestSubscriber",
                    factory.errorProcessor, canShowRetryDialog) {

        override fun onNext(item: ApiSupportEntity) {
            handleSupportResponse(item)
        }

        internal fun handleSupportResponse(item: ApiSupportEntity) {
            super.onNext(item)
            // A missing data, attributes or isSupported value counts as unsupported.
            val isSupported = item.data?.attributes?.let {
                it.isSupported
            } ?: false
            view?.onEnvironmentSupported(request.source.getEnvironment(), isSupported)
        }

        override fun onCompleted() {
            super.onCompleted()
            // A completed request leaves the pending list, so a later refresh or detach does not
            // unsubscribe it again.
            pendingRequests.remove(request)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // An error still reports the environment, as unsupported, so the view gets an answer
            // for it.
            view?.onEnvironmentSupported(request.source.getEnvironment(), false)
        }
    }
}
