/*
 * Drives the events page use cases against a local HTTP backend that records every request and
 * answers each with the same two-event page, so the assertions check the exact path and query each
 * tab builds. The application object is installed first, then the backend starts and EventApi is
 * built against its /club/ custom url; the backend stops after each test. One test covers feed
 * paging and next links with EventsPageUseCase. The other covers the search variant,
 * EventsPageMergeUseCase, which maps results into events and merges in a download stored in Realm.
 */
package com.syvonex.player.core.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each feed and search tab pages through its events with offset, limit and next links. */
@RunWith(RobolectricTestRunner.class)
public class EventsPageUseCaseTest {

    /**
     * ev1 is a full VOD game with a system id; ev2 is a training event whose system has only a
     * name. The next link is a server path that still carries the api prefix, and prev is null.
     */
    static final String PAGE = """
        {"data": [{"type": "events", "id": "ev1", "attributes": {"status": "vod", "name": "Final", "permission": "all",
            "payment": "free", "startDateTime": "2024-05-01T18:00:00Z", "endDateTime": "2024-05-01T19:30:00Z",
            "clubId": "club1", "urls": {"hd": "https://cdn/hd.m3u8"},
            "gameInfo": {"type": "game", "name": "soccer", "team1Id": "t1", "team2Id": "t2"},
            "system": {"id": "sys1", "name": "Veo"}}},
          {"type": "events", "id": "ev2", "attributes": {"status": "vod", "name": "Cup", "permission": "club",
            "payment": "free", "startDateTime": "2024-04-01T18:00:00Z", "endDateTime": "2024-04-01T19:30:00Z",
            "gameInfo": {"type": "training", "name": "soccer"}, "system": {"name": "Veo"}}}],
         "links": {"pagination": {"next": "/api/v2/events/?offset=10&limit=10&status=vod", "prev": null}},
         "meta": {"total": 12}}
        """;

    private final List<String> requests = new ArrayList<>();
    private HttpServer backend;
    private EventApi api;

    @Before
    public void setUp() throws Exception {
        CoreFixture.app();
        // Every request gets PAGE whatever its path, so behaviour is read only from the recorded
        // requests and the parsed page.
        backend = CoreFixture.backend(requests, request -> PAGE);
        api = CoreFixture.api(EventApi.class, backend);
    }

    @After
    public void tearDown() {
        backend.stop(0);
    }

    @Test
    public void feedTabsRequestTheirPagesAndFollowNextLinks() {
        // as EventsPresenter2 pages a tab: label, load type, first event, page size, club
        GetEventsEntity page = new EventsPageUseCase(EventLabel.UPCOMING, LoadType.REFRESH, 40, 20, null, api)
                .buildObservable().toBlocking().single();
        // Against the UPCOMING call, MORE_VIDEOS with a club sorts by descending start and adds
        // clubId; FAVORITE and DEMO_PERSONAL go to user endpoints with no status or sort, as the
        // expected list shows.
        new EventsPageUseCase(EventLabel.MORE_VIDEOS, LoadType.REFRESH_LAST, 0, 10, "club1", api).buildObservable().toBlocking().single();
        new EventsPageUseCase(EventLabel.FAVORITE, LoadType.DEFAULT, 20, 10, null, api).buildObservable().toBlocking().single();
        new EventsPageUseCase(EventLabel.DEMO_PERSONAL, LoadType.DEFAULT, 0, 10, null, api).buildObservable().toBlocking().single();
        // the stored next link: a server path loses its api prefix and goes to the app's server url
        // (which here has a path of its own); an absolute link is used as it is
        String next = page.getLinks().getPagination().getNext();
        // The stored link "/api/v2/events/?offset=10&limit=10&status=vod" is expected as
        // "/club/api/v2/events/?offset=10&limit=10&status=vod", its query kept in its own order.
        new EventsPageUseCase(EventLabel.MY_TEAM, next, api).buildObservable().toBlocking().single();
        String absolute = "http://127.0.0.1:" + backend.getAddress().getPort() + "/club/api/v2/events/?offset=20&limit=10";
        new EventsPageUseCase(EventLabel.MY_TEAM, absolute, api).buildObservable().toBlocking().single();

        // Requests are recorded in call order because each use case blocks for its single result
        // before the next one starts.
        assertEquals(List.of(
                "/club/api/v2/events/?status=live,upcoming,initializing&type=my&offset=40&limit=20&sort=startDateTime",
                "/club/api/v2/events/?status=vod&type=other&clubId=club1&offset=0&limit=10&sort=-startDateTime",
                "/club/api/v2/users/me/favorite/events/?offset=20&limit=10",
                "/club/api/v2/users/me/demo/events/?type=personal&offset=0&limit=10",
                "/club/api/v2/events/?offset=10&limit=10&status=vod",
                "/club/api/v2/events/?offset=20&limit=10"), requests);
        assertEquals(2, page.getData().size());
    }

    @Test
    public void searchPagesAreMappedAndMergedWithDownloads() throws IOException {
        File movie = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ev1.mp4");
        assertTrue(movie.exists() || movie.createNewFile());
        Realm realm = CoreFixture.realm();
        // ev1 is mapped from the same page JSON, so the stored download shares its id with the
        // search result it must merge into.
        Event downloading = EventMapper.INSTANCE.fromServerApiToEvent(
                GsonHolder.INSTANCE.getGson().fromJson(PAGE, GetEventsEntity.class).getData().get(0), EventLabel.MY_TEAM);
        // Stores ev1 with download id 55 and the file as its local HD path.
        new EventCache(realm).markLoaded(downloading, movie, 55, StreamType.HD);

        // as EventsPresenter3 searches a tab: label, load type, query, first event, page size
        MappedResponse<List<Event>> found = new EventsPageMergeUseCase(api, EventLabel.MORE_VIDEOS, LoadType.REFRESH, "cup", 0, 10)
                .buildObservable().toBlocking().single();
        new EventsPageMergeUseCase(api, EventLabel.FAVORITE, LoadType.REFRESH, "cup", 10, 10).buildObservable().toBlocking().single();
        // Passing the returned next link bypasses label-based query building, as the third
        // expected request shows.
        new EventsPageMergeUseCase(api, EventLabel.MORE_VIDEOS, found.links.next).buildObservable().toBlocking().single();
        realm.close();

        assertEquals(List.of(
                "/club/api/v2/events/?q=cup&status=vod&type=other&offset=0&limit=10&sort=-startDateTime",
                "/club/api/v2/users/me/favorite/events/?q=cup&offset=10&limit=10",
                "/club/api/v2/events/?offset=10&limit=10&status=vod"), requests);
        assertEquals("/api/v2/events/?offset=10&limit=10&status=vod", found.links.next);
        Event first = found.mappedObject.get(0);
        assertEquals(EventLabel.MORE_VIDEOS, first.getEventLabel());
        // The search result takes its download id and local path from Realm, but isDownloaded
        // stays false with id 55.
        assertEquals(55L, first.getDownloadId());
        assertFalse(first.isDownloaded());
        assertEquals(movie.getAbsolutePath(), first.getHdLocalPath());
        // ev2's system JSON has no id, and the test expects an empty string there, not null.
        assertEquals("", found.mappedObject.get(1).getConnectedSystemData().getId());
    }
}
