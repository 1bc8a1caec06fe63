/*
 * Posts the stored CreateUpdateEventData through EventApi.createEvent, subscribing on io and
 * delivering on the main thread; the response reaches the subscriber unmapped.
 */
package com.syvonex.player.core.usecase.event;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateEventUseCase extends ApiUseCase<EventApi> {

    private final CreateUpdateEventData eventData;

    public CreateEventUseCase(CreateUpdateEventData data, EventApi service) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.eventData = data;
    }

    @Override
    protected Observable buildObservable() {
        return service.createEvent(eventData);
    }
}
