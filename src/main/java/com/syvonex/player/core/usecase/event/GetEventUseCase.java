/*
 * Calls EventApi.deleteEvent for the stored id and replaces each emitted response with that id, so
 * the subscriber receives the event id string rather than the server response.
 */
package com.syvonex.player.core.usecase.event;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GetEventUseCase extends ApiUseCase<EventApi> {

  private final String eventId;

  public GetEventUseCase(String eventId, EventApi service) {
    super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
    this.eventId = eventId;
  }

  @Override
  protected Observable<Object> buildObservable() {
    return service.deleteEvent(eventId)
        .map(new Func1<Object, Object>(){
          @Override
          public Object call(Object o) {
            return eventId;
          }
        });
  }
}
