/*
 * Updates an existing event through a use case and reports the edit to analytics once the server
 * answers. Construction builds the event API client with selectGson(true), where the create flow
 * passes false, and binds it to both the stored event and the edited data; onAttach starts the
 * request. The view is a nullable field cleared by onDetach, so a late response still tracks
 * analytics but no longer reaches the view.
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
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.usecase.event.UpdateEventUseCase
import org.json.JSONObject

class UpdateEventPresenter internal constructor(private val commonFactory: ServiceLocator,
                                                createUpdateEventData: CreateUpdateEventData,
                                                eventData: EventData,
                                                private val mixpanelData: JSONObject,
                                                private var view: ErrorListener?): Presenter {
    private val eventService: UseCase

    init {
        val baseUrl = commonFactory.authStorage.getAccessToken()
        val clubApiService = commonFactory.apiHelper
        val eventApi = commonFactory.apiClientFactory.createService(clubApiService,
                                              EventApi::class.java,
                                              baseUrl,
                                              GsonHolder.selectGson(true))
        eventService = UpdateEventUseCase(eventData, createUpdateEventData, eventApi)
    }

    override fun onDetach() {
        this.view = null
    }

    override fun onAttach() {
        // Subscription happens only while a view is present, and that view must implement BaseView
        // for the cast to succeed.
        view?.let { v->
            eventService.subscribe(object : ErrorSubscriber<CreateUpdateEventEntity>(v as BaseView, "UpdateEventPresenter", commonFactory.errorProcessor, true) {
                override fun onNext(response: CreateUpdateEventEntity) {
                    super.onNext(response)
                    // Missing data, attributes or gameInfo throw NullPointerException, so neither
                    // tracking nor the view callback happens.
                    val attr = response.data!!.attributes!!
                    val gameInfo = attr.gameInfo
                    // Five attributes of the returned event are put under fixed keys, together
                    // with the caller's mixpanelData given to the builder.
                    val props = MixpanelPropertyBuilder(commonFactory.exceptionLogger, mixpanelData)
                            .putString("SportType", gameInfo!!.name)
                            .putString("EventType", gameInfo.type)
                            .putString("Permission", attr.permission)
                            .putString("EventName", attr.name)
                            .putString("MainBackendId", attr.mainBEId)
                            .properties
                    commonFactory.analytics.track("EventEdited", props)
                    // The callback is read from the field at response time, so a view detached in
                    // the meantime is skipped.
                    view?.onError()
                }
            })
        }
    }

    companion object
}
