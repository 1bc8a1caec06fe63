/*
 * Requests EventApi.getEvent for the stored event id, subscribing on io and observing on the main
 * thread, and passes the response through unchanged.
 */
package com.syvonex.player.core.usecase.event;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeleteEventUseCase extends ApiUseCase<EventApi> {

    private final String eventId;

    public DeleteEventUseCase(EventApi service, String eventId) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.eventId = eventId;
    }

    @Override
    protected Observable buildObservable() {
        return service.getEvent(eventId);
    }
}
