/*
 * Drives the Realm-backed stores on a fresh fixture Realm: EventCache for label feeds, downloads
 * and club relabelling, PreRollManager for pre-roll files, ClubRealmStore for the current user's
 * clubs, and RealmTeamRepository for teams. Each event test builds a server page with the page
 * helper, stores it with replaceLabelEvents, then makes the calls the screens make and checks the
 * stored records. setUp opens one Realm and EventCache per test and tearDown closes it, so every
 * store built with that realm inside a test sees the same data. The team repository instead comes
 * from its own provider and is closed by its test.
 */
package com.syvonex.player.core.database.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.liulishuo.filedownloader.FileDownloader;
import com.syvonex.player.c.RealmClipStoreProvider;
import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.api.model.events.team.TeamEntity;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.model.DownloadEntry;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.mapper.TeamMapper;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app's Realm stores keep, update and drop. */
@RunWith(RobolectricTestRunner.class)
public class RealmStoresTest {

    /**
     * Pre-roll URL written into the download pre-roll of every page event, which ties a stored
     * event to the stored pre-roll file in the pre-roll test.
     */
    private static final String PRE_ROLL = "https://cdn/pre-download.mp4";

    private Realm realm;
    private EventCache cache;

    @Before
    public void setUp() {
        realm = CoreFixture.realm();
        cache = new EventCache(realm);
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /** A server page of events of club1, each "id:permission". */
    private static GetEventsEntity page(String... events) {
        // Joins one JSON event per "id:permission" argument, comma-separated after the first, each
        // a finished club1 game with an HD URL and the shared download pre-roll; e.g.
        // page("ev1:all", "ev2:club") gives two events, the second club-only.
        StringBuilder data = new StringBuilder();
        for (String event : events) {
            String[] parts = event.split(":");
            data.append(data.length() == 0 ? "" : ",").append("{\"id\": \"").append(parts[0])
                    .append("\", \"attributes\": {\"status\": \"vod\", \"name\": \"Final\", \"permission\": \"").append(parts[1])
                    .append("\", \"payment\": \"free\", \"startDateTime\": \"2024-05-01T18:00:00Z\", \"endDateTime\": \"2024-05-01T19:30:00Z\",")
                    .append(" \"clubId\": \"club1\", \"urls\": {\"hd\": \"https://cdn/hd.m3u8\"}, \"gameInfo\": {\"type\": \"game\", \"name\": \"soccer\"},")
                    .append(" \"system\": {\"id\": \"sys1\", \"name\": \"Veo\"}, \"media\": {\"preRolls\": {\"download\": {\"link\": \"")
                    .append(PRE_ROLL).append("\"}}}}}");
        }
        return GsonHolder.INSTANCE.getGson().fromJson("{\"data\": [" + data + "]}", GetEventsEntity.class);
    }

    private static File movie(String name) throws IOException {
        // Creates an empty file in the app's files directory, or reuses one left there, so the
        // stored local paths point at a real file whose deletion can be checked.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        assertTrue(file.exists() || file.createNewFile());
        return file;
    }

    @Test
    public void finishedDownloadReachesTheFeedAndGoesWithIt() throws IOException {
        // Stores one event under MY_TEAM and reads it back as the card the feed would show.
        cache.replaceLabelEvents(page("ev1:all"), EventLabel.MY_TEAM);
        Event card = EventMapper.INSTANCE.fromModel(cache.queryByLabel(EventLabel.MY_TEAM).get(0));
        File file = movie("ev1.mp4");
        // Registers an HD download with id 42 still in progress.
        cache.markLoaded(card, file, 42, StreamType.HD);
        // a running download is not started twice
        assertFalse(cache.isDownloadNeeded(card, StreamType.HD, card.getHdUrl()));

        // as DownloadingActivity hears DownloadManager finish download 42
        cache.trackDownloadFinished(null, null, 42, SharedPrefsSettings.create(RuntimeEnvironment.getApplication()));
        // After trackDownloadFinished for id 42 no record is found by that id any more, and the
        // file's path is copied onto the remote feed record of ev1.
        assertNull(cache.findByDownloadId(42));
        assertEquals(file.getAbsolutePath(), cache.queryRemoteById("ev1").get(0).getHdLocalPath());
        // A fresh server copy of the event has no local data; mergeRemoteWithLocal fills in the
        // downloaded flag and HD path from the store and leaves the download id at 0.
        EventEntity datum = page("ev1:all").getData().get(0);
        Event refreshed = EventMapper.INSTANCE.fromServerApiToEvent(datum, EventLabel.MY_TEAM);
        cache.mergeRemoteWithLocal(refreshed);
        assertTrue(refreshed.isDownloaded());
        assertEquals(0, refreshed.getDownloadId());
        assertEquals(file.getAbsolutePath(), refreshed.getHdLocalPath());

        // Deleting the DOWNLOADED_VIDEOS HD record by its built key also clears the HD path on the
        // remote record.
        cache.deleteByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, "ev1", StreamType.HD));
        assertTrue(cache.queryDownloadsById("ev1").isEmpty());
        assertNull(cache.queryRemoteById("ev1").get(0).getHdLocalPath());

        // a highlight download that also holds the HD file (as trackDownloadFinished leaves it) and
        // whose highlight file is gone is kept as the HD download (LabelEventLoader.removeMissingFiles)
        cache.markLoaded(card, new File(file.getParent(), "gone.mp4"), 0, StreamType.HIGHLIGHT);
        // Starts from a HIGHLIGHT download whose file does not exist, then writes the existing HD
        // path into it inside a transaction, since managed Realm objects change only within one.
        EventModel highlight = cache.queryDownloadsById("ev1").get(0);
        realm.executeTransaction(r -> highlight.setHdLocalPath(file.getAbsolutePath()));
        // With arguments 2 and 0, moveDownload turns the record into the HD download: found under
        // the HD key, with the HD path kept and the highlight path cleared.
        cache.moveDownload(highlight, 2, 0);
        EventModel kept = cache.findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, "ev1", StreamType.HD));
        assertEquals(file.getAbsolutePath(), kept.getHdLocalPath());
        assertNull(kept.getHighlightLocalPath());
    }

    @Test
    public void preRollIsStoredByUrlAndKeptWhileADownloadUsesIt() throws IOException {
        // Built on the same Realm as the event cache, so deleteUnusedPreRoll can see the stored
        // download below.
        PreRollManager preRolls = new PreRollManager(realm);
        File file = movie("preRoll_ev1.mp4");
        // as PreRollDownloader starts and then completes task 5
        preRolls.storePreRoll(new DownloadEntry(PRE_ROLL, file.getAbsolutePath(), 5, 1, 0));
        // The first entry stands for a started task 5: the lookup returns the URL itself rather
        // than a path.
        assertEquals(PRE_ROLL, preRolls.getLocalPathForUrl(PRE_ROLL));
        // The same URL stored again, differing only in its fourth argument, replaces the entry: no
        // pre-roll is left downloading and the lookup yields the file path.
        preRolls.storePreRoll(new DownloadEntry(PRE_ROLL, file.getAbsolutePath(), 5, 0, 0));
        assertTrue(preRolls.queryDownloadingPreRolls().isEmpty());
        assertEquals(file.getAbsolutePath(), preRolls.getLocalPathForUrl(PRE_ROLL));

        cache.replaceLabelEvents(page("ev1:all"), EventLabel.MY_TEAM);
        Event card = EventMapper.INSTANCE.fromModel(cache.queryByLabel(EventLabel.MY_TEAM).get(0));
        // A downloaded HD copy of ev1, whose event names this pre-roll URL, keeps the pre-roll in
        // use: deleteUnusedPreRoll returns null and the file stays.
        cache.markLoaded(card, movie("ev1.mp4"), 0, StreamType.HD);
        // FileDownloader is set up with the application before getImpl is handed to the manager.
        FileDownloader.setup(RuntimeEnvironment.getApplication());
        assertNull(preRolls.deleteUnusedPreRoll(FileDownloader.getImpl(), PRE_ROLL));
        assertTrue(file.exists());

        cache.deleteByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, "ev1", StreamType.HD));
        // Once the download record is gone the pre-roll is unused: the call returns the entry with
        // its local path, removes the file and leaves no record for the URL.
        assertEquals(file.getAbsolutePath(), preRolls.deleteUnusedPreRoll(FileDownloader.getImpl(), PRE_ROLL).getLocalPath());
        assertFalse(file.exists());
        assertTrue(preRolls.queryPreRollsByUrl(PRE_ROLL).isEmpty());
    }

    @Test
    public void refreshedFeedAndLeftClubKeepOnlyWhatTheUserMaySee() {
        // MY_TEAM and UPCOMING are filled separately before the refresh.
        cache.replaceLabelEvents(page("ev1:all", "ev9:all"), EventLabel.MY_TEAM);
        cache.replaceLabelEvents(page("ev3:all"), EventLabel.UPCOMING);
        // a refresh replaces the label's events and leaves the other labels alone
        cache.replaceLabelEvents(page("ev1:all", "ev2:club"), EventLabel.MY_TEAM);
        // Refreshing MY_TEAM with ev1 and ev2 drops ev9, giving 2 records, while ev3 under
        // UPCOMING is untouched.
        assertEquals(2, cache.queryByLabel(EventLabel.MY_TEAM).size());
        assertEquals(1, cache.queryByIdForLabel("ev3", EventLabel.UPCOMING).size());

        ClubRealmStore clubs = new ClubRealmStore(realm);
        UserInfoModel user = new UserInfoModel();
        user.setId("u1");
        clubs.saveUserInfo(user);
        Club club = new Club("club1", "FC", null, ClubStatus.JOINED);
        clubs.addClubToCurrentUser(null, club);
        // club1 is the current user's only club before leaving.
        assertEquals(1, clubs.getCurrentUserInfo().getClubs().size());

        // as ClubLeavePresenter and ClubsListFragment handle a left club
        clubs.removeClub(club);
        // Removing the club empties the user's club list; relabelling then drops the club-only ev2
        // from MY_TEAM and moves the public events, ev1 to MORE_VIDEOS and ev3 to
        // DISCOVER_LIVE_GAMES.
        cache.updateClubEventLabels("club1");
        assertTrue(clubs.getCurrentUserInfo().getClubs().isEmpty());
        assertTrue(cache.queryByIdForLabel("ev2", EventLabel.MY_TEAM).isEmpty());
        assertEquals(1, cache.queryByIdForLabel("ev1", EventLabel.MORE_VIDEOS).size());
        assertEquals(1, cache.queryByIdForLabel("ev3", EventLabel.DISCOVER_LIVE_GAMES).size());
    }

    @Test
    public void teamsAreStoredOncePerId() {
        // the repository as SplashActivity and EventsListFragment get it
        RealmTeamRepository teams = (RealmTeamRepository) new RealmClipStoreProvider(RealmDbHelper.INSTANCE.getRealmConfig(), "test").get();
        // The repository uses its own Realm from the helper's config, so it is closed in finally
        // even when an assertion fails.
        try {
            teams.saveTeam(team("t1", "Reds"));
            teams.saveTeam(team("t2", "Blues"));
            // Saving t1 again under another name replaces the first record: two teams in all, one
            // for t1, carrying the later name.
            teams.saveTeam(team("t1", "Red Stars"));

            assertEquals(2, teams.getAllTeams().size());
            assertEquals(1, teams.getTeamsByIds(Set.of("t1")).size());
            Team stored = TeamMapper.INSTANCE.fromModel(teams.getTeamsByIds(Set.of("t1")).get(0));
            assertEquals("Red Stars", stored.getName());
            // The small logo URL parsed from the nested images object survives storing and mapping
            // back.
            assertEquals("https://cdn/t1.png", stored.getLogo().getSmall().getUrl());
        } finally {
            teams.close();
        }
    }

    private static TeamEntity team(String id, String name) {
        // Builds a team entity with the given id and name, tenant club1 and a small logo URL made
        // from the id, e.g. t1 gives a URL ending in t1.png.
        return GsonHolder.INSTANCE.getGson().fromJson("{\"id\": \"" + id + "\", \"attributes\": {\"name\": \"" + name
                + "\", \"tenant\": \"club1\", \"images\": {\"logo\": {\"small\": {\"url\": \"https://cdn/" + id + ".png\"}}}}}",
                TeamEntity.class);
    }
}
