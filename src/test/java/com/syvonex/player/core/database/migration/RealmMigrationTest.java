/*
 * Checks that a Realm file written with the schema of version 14 is carried by the app's migration
 * into the models its repositories read and write. The file is opened once at version 0, then at
 * version 14 with a migration lambda that creates the old classes and two events through the
 * dynamic API, then with RealmDbHelper's configuration. The test then reads a migrated clip and
 * download, saves a feed and binds a pre-roll, and writes through the download and team stores.
 */
package com.syvonex.player.core.database.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvonex.player.RealmProvider;
import com.syvonex.player.c.RealmClipStoreProvider;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.api.model.events.team.TeamEntity;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.database.model.PersonalClipModel;
import com.syvonex.player.core.database.repository.DownloadRepository;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.database.repository.PreRollManager;
import com.syvonex.player.core.database.repository.RealmPersonalClipRepository;
import com.syvonex.player.core.database.repository.RealmTeamRepository;
import com.syvonex.player.core.model.CachedItem;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.presentation.model.CutClipStatus;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper;
import com.syvonex.player.sdk.StreamType;

import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A store as an app at schema version 14 left it, built through the dynamic API, is opened with the
 * app's current configuration (RealmMigrationRunner runs indexes 14 to 33).
 */
@RunWith(RobolectricTestRunner.class)
public class RealmMigrationTest {

    /**
     * The old store is written under this name so that the app's own configuration opens the same
     * file and migrates it.
     */
    private static final String NAME = "syvonex.realm";
    /**
     * Fixed start date, later expected as the migrated clip's creation time.
     */
    private static final Date START = new Date(1500000000000L);
    private static final String PRE_ROLL = "https://cdn/pre-download.mp4";
    /**
     * Feed with one event carrying a download pre-roll link, used after migration to check that
     * the pre-roll lookup finds the saved event.
     */
    private static final String FEED = "{\"data\": [{\"id\": \"ev-3\", \"attributes\": {\"status\": \"vod\", \"name\": \"Final\","
            + " \"permission\": \"all\", \"payment\": \"free\", \"startDateTime\": \"2024-05-01T18:00:00Z\","
            + " \"endDateTime\": \"2024-05-01T19:30:00Z\", \"system\": {\"id\": \"sys1\", \"name\": \"Veo\"},"
            + " \"media\": {\"preRolls\": {\"download\": {\"link\": \"" + PRE_ROLL + "\"}}}}}]}";

    @Before
    @After
    public void deleteStore() {
        // Realm.init must come before deleteRealm; running before and after each test keeps runs
        // from seeing each other's file.
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.deleteRealm(RealmDbHelper.INSTANCE.getRealmConfig());
    }

    @Test
    public void oldStoreArrivesInCurrentModels() {
        // an empty store at version 0, then the old app's schema and data at version 14
        Realm.getInstance(new RealmConfiguration.Builder().name(NAME).build()).close();
        // Opening the version-0 file with schemaVersion 14 runs this lambda, which builds the old
        // schema by hand through the dynamic schema API, apart from the current model classes.
        Realm.getInstance(new RealmConfiguration.Builder().name(NAME).schemaVersion(14)
                .migration((realm, oldVersion, newVersion) -> {
                    RealmSchema schema = realm.getSchema();
                    schema.create("TagModel").addField("id", String.class);
                    schema.create("EventModel").addField("key", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("uniqueId", String.class).addField("label", String.class)
                            .addField("name", String.class).addField("startDate", Date.class)
                            .addField("endDate", Date.class).addField("location", String.class)
                            .addField("downloadId", long.class).addField("isHdLoad", boolean.class)
                            .addField("hdLocalPath", String.class).addField("panoLocalPath", String.class);
                    // ev-1 gets only an HD path, so isHdLoad is true; ev-2 gets only a panorama
                    // path, so isHdLoad is false.
                    event(realm.createObject("EventModel", "myClipsev-1"), "ev-1", EventLabel.MY_CLIPS, "/m/goal.mp4", null);
                    event(realm.createObject("EventModel", "PANORAMICdownloadedVideosev-2"), "ev-2",
                            EventLabel.DOWNLOADED_VIDEOS, null, "/m/final.mp4");
                }).build()).close();

        // This open migrates the file from version 14 to the current schema before anything below
        // reads it.
        Realm realm = Realm.getInstance(RealmDbHelper.INSTANCE.getRealmConfig());
        try {
            // index 25 turns MY_CLIPS events into personal clips; index 28 marks them created
            List<PersonalClipModel> models = new RealmPersonalClipRepository(realm, "test").findClipsByTypeAndStatus(
                    new String[] {EventLabel.MY_CLIPS.getValue()}, new String[] {CutClipStatus.CREATED.getValue()});
            // Exactly one clip is expected: ev-1, keeping the old event's name, HD path and start
            // as creation time, and 30000 ms, its start-to-end span, as end offset.
            assertEquals(1, models.size());
            PersonalClip clip = PersonalClipMapper.INSTANCE.toPersonalClip(models.get(0));
            assertEquals("ev-1", clip.getUniqueId());
            assertEquals("Match", clip.getName());
            assertEquals("/m/goal.mp4", clip.getHdUrl());
            assertEquals(START, clip.getCreatedAt());
            assertEquals(30000L, clip.getEndOffset());

            EventCache cache = new EventCache(realm);
            // Once converted to a personal clip, the MY_CLIPS event is no longer found among
            // events.
            assertTrue(cache.queryByLabel(EventLabel.MY_CLIPS).isEmpty());
            // index 18 gives a download that was not HD the panorama type
            List<EventModel> downloads = cache.queryDownloadsById("ev-2");
            assertEquals(1, downloads.size());
            assertEquals(1, downloads.get(0).getDownloadType());
            // The converted download keeps its panorama path.
            assertEquals("/m/final.mp4", downloads.get(0).getPanoLocalPath());

            // the feed save looks up isLive and the pre-roll check eventMeta.preRolls.downloadUrl
            cache.replaceLabelEvents(GsonHolder.INSTANCE.getGson().fromJson(FEED, GetEventsEntity.class), EventLabel.MY_TEAM);
            Event card = EventMapper.INSTANCE.fromModel(cache.queryByLabel(EventLabel.MY_TEAM).get(0));
            cache.markLoaded(card, new File("/m/ev-3.mp4"), 0, StreamType.HD);
            assertTrue(new PreRollManager(realm).hasBoundEvents(PRE_ROLL));
        } finally {
            realm.close();
        }

        // the stores created by indexes 27 and 33 take the models the app writes
        DownloadRepository clips = new RealmProvider(RealmDbHelper.INSTANCE.getRealmConfig(), "test").openRepository();
        CachedItem download = new CachedItem();
        download.setTitle("clip-1");
        download.setTimestamp(7L);
        clips.saveDownload(download);
        assertEquals("clip-1", clips.findDownloadByDownloadId(7L).getTitle());
        clips.clearDownloads();

        // The provider returns a store that is cast to the team repository to save and query
        // teams.
        RealmTeamRepository teams = (RealmTeamRepository) new RealmClipStoreProvider(RealmDbHelper.INSTANCE.getRealmConfig(), "test").get();
        TeamEntity team = new TeamEntity();
        team.setId("t-1");
        teams.saveTeam(team);
        // Saving the same id twice is expected to leave one team, not two.
        teams.saveTeam(team);
        assertEquals(1, teams.getTeamsByIds(Collections.singleton("t-1")).size());
        teams.close();
    }

    /**
     * Fills one old-schema EventModel named Match, 30000 ms long; isHdLoad is true only when an HD
     * path is given.
     */
    private static void event(DynamicRealmObject event, String id, EventLabel label, String hdPath, String panoPath) {
        event.setString("uniqueId", id);
        event.setString("label", label.getValue());
        event.setString("name", "Match");
        event.setDate("startDate", START);
        event.setDate("endDate", new Date(START.getTime() + 30000L));
        event.setString("hdLocalPath", hdPath);
        event.setString("panoLocalPath", panoPath);
        event.setBoolean("isHdLoad", hdPath != null);
    }
}
