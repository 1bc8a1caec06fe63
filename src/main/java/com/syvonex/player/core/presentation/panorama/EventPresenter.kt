/*
 * Loads one event from the server when its label is not local, writes it into the Realm cache
 * without losing the live state of copies already cached, and passes the mapped event to the view.
 * onAttach picks between a network load and showing null, loadEvent starts the request, and the
 * inner subscriber handles the response or the error. The presenter and subscriber share the
 * subscription field. It is cleared on detach, on error, and before a response with data is
 * cached, so hasSubscription stays true for a response without data. onDetach drops the view, so
 * later callbacks skip every view call.
 */
package com.syvonex.player.core.presentation.panorama

import android.util.Log
import com.syvonex.player.core.RealmRunnable
import com.syvonex.player.core.api.ApiClientFactory
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.GetEventEntity
import com.syvonex.player.core.model.EventModel
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.subscriber.BaseSubscriber
import com.syvonex.player.core.usecase.event.DeleteEventUseCase
import io.realm.Realm
import retrofit2.HttpException

class EventPresenter(
        private val commonFactory: ServiceLocator, private var view: EventView?,
        private val eventId: String, private val label: EventLabel) : Presenter {
    private var subscription: DeleteEventUseCase? = null
    private val apiHelper: ApiHelper = commonFactory.apiHelper
    private val serviceGenerator: ApiClientFactory = commonFactory.apiClientFactory
    /**
     * Read once when the presenter is built, so every request this presenter makes uses that
     * value.
     */
    private val authToken = commonFactory.authStorage.getAccessToken()

    fun hasSubscription(): Boolean = subscription != null

    override fun onDetach() {
        subscription?.unsubscribe()
        subscription = null
        view = null
    }

    override fun onAttach() {
        // Local labels never touch the network; the view is told there is no event by passing
        // null.
        if (EventCache.isNotLocalLabel(label))
            loadEvent()
        else
            view?.showEvent(null)
    }

    private fun loadEvent() {
        // Any earlier request is cancelled first, so only one subscriber can report to the view.
        subscription?.unsubscribe()
        if (view != null) {
            val eventApi1 = serviceGenerator.createCachedServiceWithGson(apiHelper, EventApi::class.java, authToken, GsonHolder.getGson())
            subscription = DeleteEventUseCase(eventApi1, eventId)
            // The non-null assertion holds because the field was assigned on the line above.
            subscription!!.subscribe(GetEventSubscriber())
        }
    }

    private inner class GetEventSubscriber : BaseSubscriber<Any>() {
        private val tag: String = "GetEventSubscriber"

        @Suppress("UNCHECKED_CAST")
        override fun onNext(o: Any?) {
            handleEvent(o as GetEventEntity)
        }

        override fun onError(e: Throwable?) {
            commonFactory.timeoutHelper.resetTime(label)
            subscription = null
            e?.printStackTrace()
            Log.e(tag, e.toString() + "")
            val v = view
            // Only a 404 with a view still attached shows the loading-3 state; every other error,
            // or a 404 after detach, goes to hideLoading2, which does nothing when the view is
            // gone.
            if (e is HttpException && e.code() == 404 && v != null)
                v.showLoading3()
            else
                view?.hideLoading2()
        }

        fun handleEvent(eventResponse: GetEventEntity) {
            var event: Event? = null
            val entity = eventResponse.data
            if (entity != null) {
                val runnable = object : RealmRunnable("EventPresenter") {
                    override fun perform(realm: Realm) {
                        val cache = EventCache(realm)
                        // The live flag of the cached copies is carried over to the replacement
                        var wasLive = false
                        // One live copy is enough: cached flags false and true give true, and with
                        // no cached copies the new model is saved as not live.
                        for (e in cache.queryByIdForLabel(eventId, label)) {
                            wasLive = wasLive or (e.isLive)
                        }
                        val model: EventModel = EventMapper.fromServerApi(entity, label)
                        model.isLive = wasLive
                        cache.saveDownload(model)
                    }
                }
                // Cleared before the cache write, so hasSubscription reports false from here on.
                subscription = null
                runnable.execute()
                event = EventMapper.fromServerApiToEvent(entity, label)
            }
            // A response without data reaches the view as null, the same as the local-label path.
            view?.showEvent(event)
        }
    }
}
