/*
 * Asks EventApi.getTimestamp about the stored event, stream type and timestamp. The source and
 * quality strings are derived from the stream type when the observable is built, and the request
 * runs on io with delivery on the main thread.
 */
package com.syvonex.player.core.usecase.event;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.model.events.Timestamp;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.sdk.StreamType;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetEventTimestampUseCase extends ApiUseCase<EventApi> {

    public final String eventId;

    public final long timestamp;

    public final StreamType streamType;

    public GetEventTimestampUseCase(EventApi service, String eventId, long timestamp, StreamType streamType) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
        // eventId and streamType go through checkNotNull, each with its own message, before they
        // are stored. The primitive timestamp is passed on as given.
        SystemUtils.checkNotNull(eventId, "Id of the event is null");
        SystemUtils.checkNotNull(streamType, "Play mode is null");
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.streamType = streamType;
    }

    @Override
    protected Observable<Timestamp> buildObservable() {
        // HD maps to "pano", and every other stream type maps to "hd". The source string comes
        // from EventCache.qualityKey for the same stream type.
        String quality = streamType == StreamType.HD ? "pano" : "hd";
        String source = EventCache.qualityKey(streamType);
        return this.service.getTimestamp(eventId, source, quality, timestamp);
    }
}
