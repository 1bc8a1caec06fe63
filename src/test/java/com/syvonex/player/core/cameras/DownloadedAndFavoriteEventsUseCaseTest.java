/*
 * Checks that the club's downloads-and-favourites use case merges favourites and downloads stored
 * through EventCache into one list for a single club, newest start date first. The test empties
 * the default Realm, seeds it, installs the application fixture whose component supplies the
 * DownloadManager, and takes the use case's single blocking emission. It asserts order, labels,
 * local paths and download ids. A second run, after a still-downloading event is also favourited,
 * checks how an entry held in both stores is labelled.
 */
package com.syvonex.player.core.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.PaymentOption;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The club's "downloads and favourites" section merges both stores, newest first. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedAndFavoriteEventsUseCaseTest {

    /**
     * Builds a VOD game in MY_TEAM that started daysAgo days back (86400000 ms per day) and lasts
     * 90 minutes (5400000 ms); the start date is what the section's order is checked against.
     */
    private static Event event(String id, String clubId, int daysAgo) {
        Event event = new Event();
        event.setUniqueId(id);
        event.setName(id);
        event.setClubId(clubId);
        event.setEventLabel(EventLabel.MY_TEAM);
        event.setPermission(Permission.CLUB);
        event.setPaymentOption(PaymentOption.FREE);
        event.setStartDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        event.setEndDate(new Date(event.getStartDate().getTime() + 5400000L));
        event.setHdUrl("https://cdn/" + id + ".m3u8");
        event.setEventsLabelStatus(EventsLabelStatus.VOD);
        event.setEventType(EventType.GAME);
        event.setSportType(SportType.SOCCER);
        event.setConnectedSystemData(new ConnectedSystemData("sys1", "Veo"));
        return event;
    }

    /**
     * Creates an empty file in the app's files directory, or reuses one left by an earlier run, so
     * markLoaded gets a real path.
     */
    private static File movie(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        assertTrue(file.exists() || file.createNewFile());
        return file;
    }

    @Test
    public void favouritesAndDownloadsMergeIntoOneSection() throws IOException {
        Realm realm = CoreFixture.realm();
        EventCache cache = new EventCache(realm);
        Event onlyFavorite = event("evA", "club1", 3);
        Event both = event("evB", "club1", 1);
        Event downloading = event("evC", "club1", 2);
        cache.addToFavorites(onlyFavorite);
        cache.addToFavorites(both);
        // A favourite of another club, started today; it would lead the list if the club filter
        // failed.
        cache.addToFavorites(event("evX", "club2", 0));
        File bothFile = movie("evB.mp4");
        // Id 0 goes with the finished download of evB, while the next call's id 77 leaves evC as a
        // running download, as the assertions below expect.
        cache.markLoaded(both, bothFile, 0, StreamType.HD);
        cache.markLoaded(downloading, movie("evC.mp4"), 77, StreamType.HD);

        List<Event> section = new DownloadedAndFavoriteEventsUseCase(CoreFixture.app(), "club1", null)
                .buildObservable().toBlocking().single();

        // Start dates give evB (1 day ago), evC (2) and evA (3); evX is left out because it
        // belongs to club2.
        assertEquals("[evB, evC, evA]", ids(section));
        // the favourite card shows its finished download
        assertEquals(EventLabel.FAVORITE, section.get(0).getEventLabel());
        assertTrue(section.get(0).isDownloaded());
        assertEquals(bothFile.getAbsolutePath(), section.get(0).getHdLocalPath());
        // a download still running keeps its id for the progress bar
        assertEquals(EventLabel.DOWNLOADED_VIDEOS, section.get(1).getEventLabel());
        assertEquals(77L, section.get(1).getDownloadId());

        // the favourite that is still downloading carries the running download's id
        cache.addToFavorites(downloading);
        section = new DownloadedAndFavoriteEventsUseCase(CoreFixture.app(), "club1", null)
                .buildObservable().toBlocking().single();
        assertEquals("[evB, evC, evA]", ids(section));
        // evC appears once, not twice, now labelled FAVORITE while still carrying download id 77.
        assertEquals(EventLabel.FAVORITE, section.get(1).getEventLabel());
        assertEquals(77L, section.get(1).getDownloadId());
        realm.close();
    }

    private static String ids(List<Event> events) {
        StringBuilder ids = new StringBuilder();
        for (Event event : events) {
            ids.append(ids.length() == 0 ? "[" : ", ").append(event.getUniqueId());
        }
        return ids.append(']').toString();
    }
}
