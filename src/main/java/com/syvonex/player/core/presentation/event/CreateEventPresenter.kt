/*
 * Creates an event through a use case and, on success, records an analytics event before telling
 * the view it is ready. The constructor builds the event API client and wraps it with the
 * submitted data, but nothing is sent until onAttach subscribes. The view is a nullable field, so
 * onDetach stops later callbacks to it while the result is still tracked.
 */
package com.syvonex.player.core.presentation.event

import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.usecase.event.CreateEventUseCase
import org.json.JSONObject

class CreateEventPresenter internal constructor(private val factory: ServiceLocator,
                                         createUpdateEventData: CreateUpdateEventData,
                                         private val mixpanelData: JSONObject,
                                         private var view: PlaybackListener?): Presenter {

    private val eventService: UseCase

    init {
        val baseUrl = factory.authStorage.getAccessToken()
        val eventApi = factory.apiClientFactory.createService(factory.apiHelper,
                                              EventApi::class.java,
                                              baseUrl,
                                              GsonHolder.selectGson(false))
        eventService = CreateEventUseCase(createUpdateEventData, eventApi)
    }

    /**
     * Clearing the view means a response arriving after detach still sends analytics but skips
     * onReady.
     */
    override fun onDetach() {
        this.view = null
    }

    override fun onAttach() {
        // With no view attached nothing subscribes, so the request is not made; the view must also
        // implement BaseView, or the cast throws.
        view?.let { v->
            eventService.subscribe(object : ErrorSubscriber<CreateUpdateEventEntity>(v as BaseView, "CreateEventPresenter", factory.errorProcessor, true) {
                override fun onNext(item: CreateUpdateEventEntity) {
                    super.onNext(item)
                    // Null data, attributes or gameInfo throw here, before analytics or onReady
                    // run.
                    val attr = item.data!!.attributes!!
                    val gameInfo = attr.gameInfo
                    val props = MixpanelPropertyBuilder(factory.exceptionLogger, mixpanelData)
                            .putString("SportType", gameInfo!!.name)
                            .putString("EventType", gameInfo.type)
                            .putString("Permission", attr.permission)
                            .putString("EventName", attr.name)
                            .putString("MainBackendId", attr.mainBEId)
                            .properties
                    factory.analytics.track("EventScheduled", props)
                    // Reads the field rather than v, so a view detached in the meantime is not
                    // called.
                    view?.onReady()
                }
            })
        }
    }

    companion object
}
