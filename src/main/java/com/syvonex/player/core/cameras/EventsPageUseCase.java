/*
 * Builds the request for one page of events under a label and returns the raw GetEventsEntity
 * without mapping it. The endpoint is chosen at subscribe time: a stored next-page URL first, then
 * club events when an owner id is set, then the demo, favorite or general event lists. One
 * constructor starts a list with limit and offset; the other continues from a page URL as
 * LOAD_MORE.
 */
package com.syvonex.player.core.cameras;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.environment.ApiHelperImpl.ClipIdEncoder;
import com.syvonex.player.core.api.environment.SortOrders.SortQueryBuilder;
import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.subscriber.LoadType;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Loads events.
 */
public class EventsPageUseCase extends ApiUseCase<EventApi> {
    public final EventLabel eventLabel;
    private final String fallbackUrl, ownerId, nextPageUrl;
    private final int limit;
    private final int offset;
    /**
     * Public and mutable, unlike the other fields; both constructors set it.
     */
    public LoadType loadType;

    /**
     * Loads new list of events
     * @param eventLabel type of events
     * @param loadType refresh or load list
     * @param limit limit of request
     * @param offset offset of request
     * @param clubId optional club id to load events of club
     * @param eventApi api implementation
     */
    public EventsPageUseCase(EventLabel eventLabel, LoadType loadType, int limit, int offset, String clubId, EventApi eventApi) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), eventApi);
        this.eventLabel = eventLabel;
        this.limit = limit;
        this.offset = offset;
        // A null page URL means the request is built from label, limit and offset.
        this.nextPageUrl = null;
        this.ownerId = clubId;
        this.loadType = loadType;
        this.fallbackUrl = null;
    }

    /**
     * Loads page of events
     * @param eventLabel type of events
     * @param nextPageUrl url of page
     * @param eventApi api implementation
     */
    public EventsPageUseCase(EventLabel eventLabel, String nextPageUrl, EventApi eventApi) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), eventApi);
        this.eventLabel = eventLabel;
        // Limit and offset are zero here because the URL branch does not use them.
        this.limit = 0;
        this.offset = 0;
        this.nextPageUrl = nextPageUrl;
        this.ownerId = null;
        this.loadType = LoadType.LOAD_MORE;
        this.fallbackUrl = null;
    }

    @Override
    protected Observable<GetEventsEntity> buildObservable() {
        return Observable.defer(new Func0<Observable<GetEventsEntity>>() {
            @Override
            public Observable<GetEventsEntity> call() {
                if (nextPageUrl != null) {
                    // The URL goes through ClipIdEncoder.encode before the request is made.
                    return service.getEventsByUrl(ClipIdEncoder.encode(nextPageUrl));
                } else if (ownerId != null) {

                    // Club requests always use the mapped status and type, even for demo or
                    // favorite labels: a FAVORITE label with a club id goes to getClubEvents, not
                    // getFavoriteEvents.
                    String eventStatus = EventLabelMapper.INSTANCE
                            .fromEventLabelToStatus(eventLabel);
                    String eventType = EventLabelMapper.INSTANCE.fromEventLabelToType(eventLabel);

                    return service
                            .getClubEvents(eventStatus, eventType, ownerId,
                                    limit, offset, new SortQueryBuilder().forLabel(eventLabel));

                } else {
                    if (eventLabel == EventLabel.DEMO_DEFAULT
                            || eventLabel == EventLabel.DEMO_PERSONAL) {

                        // Demo labels send the label's own value instead of a mapped status and
                        // type, and no sort query is passed.
                        return service.getDemoEvents(
                                eventLabel.getValue(), limit, offset);
                    } else if (eventLabel == EventLabel.FAVORITE) {
                        // Favorites are requested with only limit and offset.
                        return service.getFavoriteEvents(limit, offset);
                    } else {
                        String eventStatus = EventLabelMapper.INSTANCE
                                .fromEventLabelToStatus(eventLabel);
                        String eventType = EventLabelMapper.INSTANCE
                                .fromEventLabelToType(eventLabel);
                        // The general list is sorted by the query SortQueryBuilder produces for
                        // the label.
                        return service.getEvents(
                                eventStatus, eventType, limit, offset,
                                new SortQueryBuilder().forLabel(eventLabel));
                    }
                }

            }
        });

    }



}
