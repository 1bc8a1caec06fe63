/*
 * Loads one page of events for a label from the server and overlays download state from events
 * stored on the device. Each build makes two observables. The first is the server request, chosen
 * at subscribe time from page URL, label and owner, and mapped into a MappedResponse with
 * pagination links. The second is the downloaded-events loader, mapped into a MappedResponse with
 * empty links. They are concatenated and collected, and the server page is returned after taking
 * download id, local paths and download type from each local event it matches.
 */
package com.syvonex.player.core.cameras;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.environment.ApiHelperImpl.ClipIdEncoder;
import com.syvonex.player.core.api.environment.SortOrders.SortQueryBuilder;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.PaginationLinks;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.subscriber.LoadType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Merges events from server with downloaded to device.
 */
public class EventsPageMergeUseCase extends ApiUseCase<EventApi> {
    public final EventLabel eventLabel;
    /**
     * Rebuilt on each build; the order matters because the merge step reads the server result at
     * index 0 and the local result at index 1.
     */
    private final List<Observable<MappedResponse<List<Event>>>> pendingRequests = new ArrayList<>();
    private final String type;
    /**
     * Holds the next-page URL from the second constructor and is null for the others, which then
     * query by label.
     */
    private final String eventId;
    private final LoadType loadType;
    private final String ownerId;
    private final int limit;
    private final int offset;
    private final String status;


    /**
     * Status and type are derived once from the label here; limit and offset go straight into the
     * search request.
     */
    public EventsPageMergeUseCase(EventApi eventApi, EventLabel eventLabel, LoadType loadType, String
            clubId, int limit, int offset) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), eventApi);
        this.eventLabel = eventLabel;
        this.limit = limit;
        this.offset = offset;
        this.eventId = null;
        this.loadType = loadType;
        this.ownerId = clubId;
        this.status = EventLabelMapper.INSTANCE
                .fromEventLabelToStatus(eventLabel);
        this.type = EventLabelMapper.INSTANCE.fromEventLabelToType(eventLabel);

    }


    /**
     * Page-by-URL mode: limit, offset, owner, status and type play no part in the request, because
     * the URL branch is taken first.
     */
    public EventsPageMergeUseCase(EventApi eventApi, EventLabel eventLabel, String nextPageUrl) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), eventApi);
        this.eventLabel = eventLabel;
        this.limit = 0;
        this.offset = 0;
        this.eventId = nextPageUrl;
        this.ownerId = null;
        this.loadType = LoadType.LOAD_MORE;
        this.status = null;
        this.type = null;
    }

    /**
     * Takes status and type directly instead of deriving them from the label.
     */
    public EventsPageMergeUseCase(EventApi eventApi, EventLabel eventLabel, String status, String type, LoadType
            loadType,String ownerId, int limit, int offset) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), eventApi);
        this.eventLabel = eventLabel;
        this.limit = limit;
        this.offset = offset;
        this.status = status;
        this.type = type;
        this.eventId = null;
        this.loadType = loadType;
        this.ownerId = ownerId;
    }

    @Override
    protected Observable<MappedResponse<List<Event>>> buildObservable() {

        Observable<MappedResponse<List<Event>>> serverObservable =
                Observable.defer(new Func0<Observable<GetEventsEntity>>() {
                    @Override
                    public Observable<GetEventsEntity> call() {
                        // Order of choice: a page URL wins, then demo labels, then favorites, then
                        // a general search.
                        if (eventId != null) {
                            return service.getEventsByUrl(ClipIdEncoder.encode(eventId));
                        } else {
                            if (eventLabel == EventLabel.DEMO_DEFAULT
                                    || eventLabel == EventLabel.DEMO_PERSONAL) {

                                // Demo labels send the label's own value instead of a mapped
                                // status and type.
                                return service.searchDemoEvents(ownerId,
                                        eventLabel.getValue(), limit, offset);
                            } else if (eventLabel == EventLabel.FAVORITE) {
                                return service.searchFavoriteEvents(ownerId, limit, offset);
                            } else {
                                // With no stored status, status and type are derived from the
                                // label at request time, which gives the same values the first
                                // constructor would store.
                                if (status != null) {
                                    return service.searchEvents(ownerId, status, type, limit, offset,
                                            new SortQueryBuilder().forLabel(eventLabel));
                                } else {
                                    String eventStatus = EventLabelMapper.INSTANCE
                                            .fromEventLabelToStatus(eventLabel);
                                    String eventType = EventLabelMapper.INSTANCE
                                            .fromEventLabelToType(eventLabel);

                                    return service.searchEvents(ownerId, eventStatus, eventType, limit, offset,
                                            new SortQueryBuilder().forLabel(eventLabel));
                                }

                            }
                        }

                    }
                }).map(new Func1<GetEventsEntity, MappedResponse<List<Event>>>() {

                    @Override
                    public MappedResponse<List<Event>> call(GetEventsEntity getEventsEntities) {
                        // Null data yields an empty list rather than null.
                        List<EventEntity> eventEntityList = getEventsEntities.getData();

                        List<Event> eventList = new LinkedList<>();
                        if (eventEntityList != null) {
                            for (EventEntity eventEntity : eventEntityList) {
                                Event event = EventMapper.INSTANCE.fromServerApiToEvent(eventEntity,
                                        eventLabel);
                                eventList.add(event);
                            }
                        }

                        PaginationLinks paginationLinks = null;
                        // A missing links object or a missing pagination block both fall back to
                        // PaginationLinks(null, null), so the response never carries null links.
                        if (getEventsEntities.getLinks() != null && getEventsEntities.getLinks
                                ().getPagination() != null) {
                            paginationLinks = new PaginationLinks(
                                    getEventsEntities.getLinks().getPagination().getNext(),
                                    getEventsEntities.getLinks().getPagination().getPrev());
                        }

                        return new MappedResponse<>(eventList,
                                paginationLinks!=null ? paginationLinks : new PaginationLinks(null, null));
                    }
                });
        pendingRequests.clear();
        pendingRequests.add(serverObservable);

        // Downloaded events are read with no user id and no filter.
        LabelEventLoader downloadedUseCase = new LabelEventLoader(EventLabel.DOWNLOADED_VIDEOS,
                SyvonexApplicationCore.getInstance().getComponent(), null, null);
        pendingRequests.add(downloadedUseCase.buildObservable()
                .map(new Func1<List<Event>, MappedResponse<List<Event>>>() {
                    @Override
                    public MappedResponse<List<Event>> call(List<Event> events) {
                        return new MappedResponse<>(events, new PaginationLinks(null, null));
                    }
                }));

        // Server response is expected first, downloaded events second.
        Observable<MappedResponse<List<Event>>> eventsObservable = Observable.concat(pendingRequests).collect(new Func0<List<MappedResponse<List<Event>>>>() {
            @Override
            public List<MappedResponse<List<Event>>> call() {
                // collect gathers every emitted response in arrival order; concat subscribes to
                // the local loader only after the server observable completes.
                return new ArrayList<>();
            }
        }, new Action2<List<MappedResponse<List<Event>>>, MappedResponse<List<Event>>>() {
            @Override
            public void call(List<MappedResponse<List<Event>>> mappedResponseList, MappedResponse<List<Event>> mappedResponse) {
                mappedResponseList.add(mappedResponse);
            }
        }).map(new Func1<List<MappedResponse<List<Event>>>, MappedResponse<List<Event>>>() {
            @Override
            public MappedResponse<List<Event>> call(List<MappedResponse<List<Event>>> mappedResponseList) {

                // Reads the first two collected items: the server page first, then the next item,
                // which is the local list when the server emits once.
                MappedResponse<List<Event>> serverResponse = mappedResponseList.get(0);
                List<Event> serverList = serverResponse.mappedObject;
                List<Event> localList = mappedResponseList.get(1).mappedObject;


                for (Event localEvent : localList) {

                    // indexOf uses Event.equals, so only local events equal to a server event are
                    // merged; local-only events are not added to the page.
                    int indexOf = serverList.indexOf(localEvent);
                    if (indexOf != -1) {
                        Event serverEvent = serverList.get(indexOf);
                        // The download id becomes whatever EventCache.maxEventDownloadId returns
                        // for the server and local copies.
                        serverEvent.setDownloadId(EventCache.maxEventDownloadId(serverEvent, localEvent));
                        serverEvent.setDownloaded(serverEvent.getDownloadId() == 0);

                        // Local file paths and download type are always taken from the device
                        // copy.
                        serverEvent.setHdLocalPath(localEvent.getHdLocalPath());
                        serverEvent.setPanoLocalPath(localEvent.getPanoLocalPath());
                        serverEvent.setDownloadType(localEvent.getDownloadType());
                    }
                }

                // The returned object is the server response itself, with its own pagination links
                // and its events updated in place.
                return serverResponse;
            }
        });
        return eventsObservable;
    }
}
