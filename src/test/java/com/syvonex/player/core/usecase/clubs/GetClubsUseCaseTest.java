/*
 * Runs GetClubsUseCase against a local HTTP backend from CoreFixture that records each request
 * path and answers with one club per request, numbered by how many requests it has seen. A search
 * by text and location, a load-more from the returned next link and an invitation lookup by 250
 * ids all share that backend. The recorded paths and counts therefore check how each use case
 * builds its URLs.
 */
package com.syvonex.player.core.usecase.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.sun.net.httpserver.HttpServer;
import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.subscriber.LoadType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Club search near the user, clubs of an invitation by id, and the next page. */
@RunWith(RobolectricTestRunner.class)
public class GetClubsUseCaseTest {

    @Test
    public void clubSearchesPageAndInvitationsAskInChunks() throws Exception {
        List<String> requests = new ArrayList<>();
        CoreFixture.app();
        // The answer is built after the request is recorded: the nth request gets club n and a
        // next link with offset n times 10, so the first search returns club1 and offset=10.
        HttpServer backend = CoreFixture.backend(requests, request -> """
            {"data": [{"type": "clubs", "id": "club%d", "attributes": {"name": "FC", "description": "Local club",
                "logo": "https://cdn/fc.png", "location": {"id": "loc1", "name": "Park", "lat": 32.08, "lng": 34.78}}}],
             "links": {"pagination": {"next": "/api/v2/clubs/?offset=%d&limit=10&q=fc", "prev": null}}}
            """.formatted(requests.size(), requests.size() * 10));
        try {
            ClubApi api = CoreFixture.api(ClubApi.class, backend);
            Location here = new Location("fused");
            here.setLatitude(32.08);
            here.setLongitude(34.78);
            // as ClubListPresenter searches: query, location, radius, offset, limit
            MappedResponse<List<Club>> found = new GetClubsUseCase(api, "fc", here, 5, 0, 10, LoadType.REFRESH)
                    .buildObservable().toBlocking().single();
            Club club = found.mappedObject.get(0);
            assertEquals("club1", club.getClubID());
            assertEquals("FC", club.getName());
            // The answer carries no user status for the club, and it maps to OTHER.
            assertEquals(ClubStatus.OTHER, club.getStatus());
            assertEquals(Double.valueOf(34.78), club.getLocation().getLongitude());
            assertEquals("/api/v2/clubs/?offset=10&limit=10&q=fc", found.links.next);
            assertNull(found.links.prev);

            // Load more takes the next link as it stands, so the second request returns club2.
            MappedResponse<List<Club>> more = new GetClubsUseCase(api, LoadType.LOAD_MORE, found.links.next)
                    .buildObservable().toBlocking().single();
            assertEquals("club2", more.mappedObject.get(0).getClubID());

            // an invitation to 250 clubs asks for them 100 at a time and shows them as one list
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < 250; i++) {
                ids.add("c" + i);
            }
            // The 250 ids go out as three requests of 100, 100 and 50, the third to fifth
            // requests; each answers one club, so the merged list holds three clubs.
            MappedResponse<List<Club>> invited = new GetClubsUseCase(api, ids, LoadType.REFRESH)
                    .buildObservable().toBlocking().single();
            assertEquals(3, invited.mappedObject.size());
            // The next link is the last chunk's: the fifth request gives offset 5 times 10 = 50.
            assertEquals("/api/v2/clubs/?offset=50&limit=10&q=fc", invited.links.next);

            // Coordinates are sent longitude first, 34.78 and then 32.08, and the search adds
            // userStatus and clubStatus filters; every recorded path carries a /club prefix ahead
            // of the link path.
            assertEquals("/club/api/v2/clubs/?q=fc&coordinates=34.78,32.08&radius=5&offset=0&limit=10"
                    + "&userStatus=joined,available&clubStatus=active", requests.get(0));
            assertEquals("/club/api/v2/clubs/?offset=10&limit=10&q=fc", requests.get(1));
            assertEquals(5, requests.size());
            assertEquals("/club/api/v2/clubs/?id=" + String.join(",", ids.subList(0, 100)) + "&limit=100", requests.get(2));
            // The last chunk asks for exactly its 50 ids, with limit 50.
            assertEquals("/club/api/v2/clubs/?id=" + String.join(",", ids.subList(200, 250)) + "&limit=50", requests.get(4));
        } finally {
            // Stopped with no delay in finally, so the server goes even when an assertion fails.
            backend.stop(0);
        }
    }
}
