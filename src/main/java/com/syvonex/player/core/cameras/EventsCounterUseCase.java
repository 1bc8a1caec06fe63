/*
 * Asks the event API how many events exist under one label and emits a single EventsCounter. The
 * label is turned into status and type query values, and the request runs as a blocking call
 * inside an Emitter-based observable. The count is read from a response header, not the body.
 */
package com.syvonex.player.core.cameras;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.subscriber.ApiUseCase;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Get counter by event label.
 */
public class EventsCounterUseCase extends ApiUseCase<EventApi> {
    public final EventLabel eventLabel;


    public EventsCounterUseCase(EventApi eventApi, EventLabel eventLabel) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), eventApi);
        this.eventLabel = eventLabel;
    }

    @Override
    protected Observable<EventsCounter> buildObservable() {
        return fetchEventsCounter(eventLabel);
    }

    private Observable<EventsCounter> fetchEventsCounter(final EventLabel eventLabel) {
        // defer creates a fresh Observable.create for each subscriber, so subscribing again sends
        // the request again.
        return Observable.defer(new Func0<Observable<EventsCounter>>() {
            @Override
            public Observable<EventsCounter> call() {
                return Observable.create(new Action1<Emitter<EventsCounter>>() {

                    @Override
                    public void call(Emitter<EventsCounter> emitter) {

                        String eventStatus = EventLabelMapper.INSTANCE
                                .fromEventLabelToStatus(eventLabel);
                        String eventType = EventLabelMapper.INSTANCE.fromEventLabelToType(eventLabel);

                        Call<Void> eventsCounter = service
                                .checkEvents(eventStatus, eventType);

                        try {
                            // execute blocks the calling thread until the response arrives.
                            Response<Void> response = eventsCounter.execute();
                            if (response.isSuccessful()) {
                                String val = response.headers().get("x-events-count");
                                Integer counter;
                                // A missing header counts as zero, and a header of "12" yields 12.
                                // A non-numeric value makes parseInt throw NumberFormatException,
                                // which the catch below passes to onError.
                                if (val != null) {
                                    counter = Integer.parseInt(val);
                                } else {
                                    counter = 0;
                                }
                                emitter.onNext(new EventsCounter(eventLabel, counter));
                            } else {
                                // A response that is not successful is reported as an
                                // HttpException carrying that response.
                                emitter.onError(new HttpException(response));
                            }
                        } catch (RuntimeException | IOException e) {
                            emitter.onError(e);
                        }

                        emitter.onCompleted();

                    }

                }, Emitter.BackpressureMode.DROP);
            }
        });

    }

}
