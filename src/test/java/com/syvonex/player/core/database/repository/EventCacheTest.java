/*
 * Checks EventCache's static rules for classing event cards by label, timing and links, its diff
 * of edited event data into an update body, and how updateClubEventLabels relabels stored records
 * after a club is left. The event helper builds one fixed soccer game whose start and end are
 * offsets from the current clock, so each test picks a running, future or finished case by
 * choosing those offsets. Edits are checked by mapping a copy taken before the change and the
 * changed event to EventData and passing both to diffEventData through sent. The club test writes
 * into a fixture Realm and then reads back every stored EventModel's label.
 */
package com.syvonex.player.core.database.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.analytics.PlayerTypes;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.PaymentOption;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.sdk.StreamType;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How cards are classed by label and time, which edits of an event are sent, and
 * what leaving a club does to the stored feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCacheTest {

    /**
     * One minute in milliseconds, so an offset such as -10 * MIN places a time ten minutes before
     * the moment the helper runs.
     */
    private static final long MIN = 60000;

    /**
     * Builds a card with every field the classing and diff code reads filled in, so each test
     * changes only the field it is about; startFromNow and endFromNow are added to
     * System.currentTimeMillis() at build time, e.g. -10 * MIN and 80 * MIN give a game that began
     * ten minutes ago and ends in eighty.
     */
    private static Event event(EventLabel label, long startFromNow, long endFromNow) {
        Event event = new Event();
        // Every event built here shares the id ev1 and the club club1; the club test overrides the
        // id wherever several records must sit side by side in the store.
        event.setUniqueId("ev1");
        event.setEventLabel(label);
        event.setName("Final");
        event.setClubId("club1");
        event.setPermission(Permission.CLUB);
        event.setPaymentOption(PaymentOption.FREE);
        event.setStartDate(new Date(System.currentTimeMillis() + startFromNow));
        event.setEndDate(new Date(System.currentTimeMillis() + endFromNow));
        event.setEventType(EventType.GAME);
        event.setSportType(SportType.SOCCER);
        event.setFirstTeam(new Team("t1", "Reds", null, null));
        event.setSecondTeam(new Team("t2", "Blues", null, null));
        event.setAutoProduction(true);
        event.setCameraAutoProduction("auto");
        event.setConnectedSystemData(new ConnectedSystemData("sys1", "Veo"));
        event.setHdUrl("https://cdn/hd.m3u8");
        event.setEventsLabelStatus(EventsLabelStatus.LIVE);
        return event;
    }

    @Test
    public void cardsFollowTheirLabelTimeAndLinks() {
        // Labelled UPCOMING yet already running and holding an HD URL, this event is expected to
        // be ready to play and reported as LIVE, so timing and link decide the class rather than
        // the label alone.
        Event live = event(EventLabel.UPCOMING, -10 * MIN, 80 * MIN);
        assertTrue(EventCache.isReadyToPlay(live));
        assertFalse(EventCache.isPendingStart(live));
        assertEquals(PlayerTypes.VideoCategory.LIVE.toString(), EventCache.getStreamType(live));
        // Removing the HD URL turns the same running event from ready into pending start, so a
        // playable link is a condition of readiness.
        live.setHdUrl(null);
        assertFalse(EventCache.isReadyToPlay(live));
        assertTrue(EventCache.isPendingStart(live));

        // Starting in an hour, this event is pending even though it has an HD URL, so a future
        // start alone keeps it from being ready.
        Event later = event(EventLabel.DISCOVER_LIVE_GAMES, 60 * MIN, 150 * MIN);
        assertFalse(EventCache.isReadyToPlay(later));
        assertTrue(EventCache.isPendingStart(later));

        // Ended 110 minutes ago: neither ready nor pending, reported as VOD, and described as the
        // two team names joined by a spaced colon.
        Event vod = event(EventLabel.MY_TEAM, -200 * MIN, -110 * MIN);
        assertFalse(EventCache.isReadyToPlay(vod));
        assertFalse(EventCache.isPendingStart(vod));
        assertEquals(PlayerTypes.VideoCategory.VOD.toString(), EventCache.getStreamType(vod));
        assertEquals("Reds : Blues", EventCache.describeEvent(vod));

        // card badge: club events only outside the local sections
        List<Club> myClubs = Collections.singletonList(new Club("club1", "FC", null, null));
        // The user's club list holds club1, so the MY_TEAM event counts as a remote club event,
        // while the same club's event under DOWNLOADED_VIDEOS does not.
        assertTrue(EventCache.isRemoteClubEvent(myClubs, vod));
        assertFalse(EventCache.isRemoteClubEvent(myClubs, event(EventLabel.DOWNLOADED_VIDEOS, -200 * MIN, -110 * MIN)));

        // sections
        assertTrue(EventCache.isTeamVideoLabel(EventLabel.MORE_VIDEOS));
        // DEMO_PERSONAL is not itself a team video label, yet isTeamVideoEvent accepts an event
        // carrying it, so the event check covers more than the label check.
        assertFalse(EventCache.isTeamVideoLabel(EventLabel.DEMO_PERSONAL));
        assertTrue(EventCache.isTeamVideoEvent(event(EventLabel.DEMO_PERSONAL, 0, 0)));
        // FAVORITE and DOWNLOAD_FAVORITE both count as downloadable and MY_TEAM does not; FAVORITE
        // is also expected not to be a local label.
        assertTrue(EventCache.isDownloadableLabel(EventLabel.FAVORITE));
        assertTrue(EventCache.isDownloadableLabel(EventLabel.DOWNLOAD_FAVORITE));
        assertFalse(EventCache.isDownloadableLabel(EventLabel.MY_TEAM));
        assertTrue(EventCache.isHighlightLabel(EventLabel.REMOTE_CLIPS));
        assertTrue(EventCache.isHighlightLabel(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS));
        assertFalse(EventCache.isLocalLabel(EventLabel.FAVORITE));

        // player logo by the section the event is played from; clips fall back to the event's own
        Event.Media.Logos logos = new Event.Media.Logos();
        // Each of the three logo slots gets a distinct value, so the assertions below show which
        // slot each playing section picks.
        logos.setLive("live.png");
        logos.setVod("vod.png");
        logos.setDownload("download.png");
        Event.Media media = new Event.Media();
        media.setLogos(logos);
        vod.setMedia(media);
        // The section passed in chooses the slot: the live-games section takes the live logo,
        // FAVORITE the VOD logo and DOWNLOADED_VIDEOS the download logo.
        assertEquals("live.png", EventCache.getLogoUrl(vod, EventLabel.DISCOVER_LIVE_GAMES));
        assertEquals("vod.png", EventCache.getLogoUrl(vod, EventLabel.FAVORITE));
        assertEquals("download.png", EventCache.getLogoUrl(vod, EventLabel.DOWNLOADED_VIDEOS));
        // Played from MY_CLIPS, an event whose own label is MY_TEAM still yields the VOD logo;
        // once the event itself is labelled MY_CLIPS the result is null.
        assertEquals("vod.png", EventCache.getLogoUrl(vod, EventLabel.MY_CLIPS));
        vod.setEventLabel(EventLabel.MY_CLIPS);
        assertNull(EventCache.getLogoUrl(vod, EventLabel.MY_CLIPS));
    }

    @Test
    public void eventEditsSendOnlyWhatChanged() {
        // live event, edit dialog: nothing changed, then the end moved 10 minutes and a new name
        Event live = event(EventLabel.UPCOMING, -10 * MIN, 80 * MIN);
        // The copy constructor snapshots the event before any edit, so the setters below change
        // only live; the snapshot mapped to EventData is the baseline for every diff in this
        // block.
        EventData before = EventMapper.INSTANCE.fromEventToData(new Event(live));
        // With nothing changed the body holds only an empty gameInfo object: gameInfo is present
        // even when empty, while top-level fields appear only when they differ.
        assertEquals("{\"gameInfo\":{}}", sent(live, before, true).toString());
        // Moving the end by ten minutes and renaming adds exactly name and endDateTime beside
        // gameInfo.
        live.setEndDate(new Date(live.getEndDate().getTime() + 10 * MIN));
        live.setName("Cup Final");
        JsonObject moved = sent(live, before, true);
        assertEquals(Set.of("name", "endDateTime", "gameInfo"), moved.keySet());
        assertEquals("Cup Final", moved.get("name").getAsString());

        // ended game: scores and a changed team go out as game info
        Event ended = event(EventLabel.MY_TEAM, -200 * MIN, -110 * MIN);
        before = EventMapper.INSTANCE.fromEventToData(new Event(ended));
        // New scores and a replaced second team are sent inside gameInfo as team2Id, score1 and
        // score2, with no top-level keys; the unchanged first team is left out.
        ended.setFirstTeamScore(3);
        ended.setSecondTeamScore(1);
        ended.setSecondTeam(new Team("t9", "Greens", null, null));
        assertEquals("{\"gameInfo\":{\"team2Id\":\"t9\",\"score1\":3,\"score2\":1}}", sent(ended, before, true).toString());

        // event not yet editable as upcoming: the full edit also compares the start
        Event future = event(EventLabel.UPCOMING, 60 * MIN, 150 * MIN);
        // Baseline for an event starting in an hour, diffed below with editAllowed false.
        before = EventMapper.INSTANCE.fromEventToData(new Event(future));
        // Start moved 30 minutes, permission widened to ALL and auto production turned off: the
        // body carries startDateTime and permission at the top level, permission as lower-case
        // all, and autoProduction inside gameInfo.
        future.setStartDate(new Date(future.getStartDate().getTime() + 30 * MIN));
        future.setPermission(Permission.ALL);
        future.setAutoProduction(false);
        JsonObject edited = sent(future, before, false);
        assertEquals(Set.of("permission", "startDateTime", "gameInfo"), edited.keySet());
        assertEquals("all", edited.get("permission").getAsString());
        assertEquals("{\"autoProduction\":false}", edited.get("gameInfo").toString());
    }

    @Test
    public void leavingAClubMovesItsPublicEventsAndDropsItsOwn() {
        Realm realm = CoreFixture.realm();
        EventCache cache = new EventCache(realm);
        // Three server events saved under UPCOMING: club-only and public events of club1, and a
        // club-only event of club2 that leaving club1 must not touch.
        cache.saveServerEventAsync(serverEvent("clubOnly", "club", "club1"), EventLabel.UPCOMING);
        cache.saveServerEventAsync(serverEvent("publicLive", "all", "club1"), EventLabel.UPCOMING);
        cache.saveServerEventAsync(serverEvent("otherClub", "club", "club2"), EventLabel.UPCOMING);
        // a public card stored back after a score edit, a club-only favourite and a download
        Event publicVod = event(EventLabel.MY_TEAM, -200 * MIN, -110 * MIN);
        publicVod.setUniqueId("publicVod");
        publicVod.setPermission(Permission.ALL);
        cache.saveDownload(EventMapper.INSTANCE.fromEvent(publicVod));
        Event favorite = event(EventLabel.MY_TEAM, -200 * MIN, -110 * MIN);
        favorite.setUniqueId("clubFavorite");
        cache.addToFavorites(favorite);
        Event download = event(EventLabel.MY_TEAM, -200 * MIN, -110 * MIN);
        download.setUniqueId("clubDownload");
        // Download id 0 with HD stores the card as a downloaded video of club1.
        cache.markLoaded(download, new File("/movies/clubDownload.mp4"), 0, StreamType.HD);

        // Relabels every stored event of club1 at once; the map below shows the outcome for each
        // kind of record saved above.
        cache.updateClubEventLabels("club1");

        // TreeMap sorts by unique id, so the map's toString is the same whatever order the Realm
        // query returns.
        Map<String, String> labels = new TreeMap<>();
        for (EventModel model : realm.where(EventModel.class).findAll()) {
            labels.put(model.getUniqueId(), model.getEventLabel());
        }
        // The labels were copied into plain strings first, since Realm models cannot be read once
        // their Realm is closed.
        realm.close();
        // clubOnly and clubFavorite are gone while the club-only download stays; publicLive
        // becomes liveOther and publicVod vodOther, and club2's otherClub keeps liveMy, the stored
        // form of UPCOMING.
        assertEquals("{clubDownload=downloadedVideos, otherClub=liveMy, publicLive=liveOther, publicVod=vodOther}",
                labels.toString());
    }

    /**
     * Parses a minimal server event carrying only type, id, permission, club, payment and start,
     * through the shared GsonHolder instance the other tests also use.
     */
    private static EventEntity serverEvent(String id, String permission, String clubId) {
        return GsonHolder.INSTANCE.getGson().fromJson(String.format(
                "{\"type\": \"events\", \"id\": \"%s\", \"attributes\": {\"permission\": \"%s\", \"clubId\": \"%s\","
                        + " \"payment\": \"free\", \"startDateTime\": \"2024-05-01T18:00:00Z\"}}", id, permission, clubId),
                EventEntity.class);
    }

    /** The PATCH body for an edited event, as the app diffs and serializes it. */
    private static JsonObject sent(Event edited, EventData before, boolean editAllowed) {
        // Diffs the edited event's EventData against the baseline and requires that none of these
        // diffs carries system data.
        CreateUpdateEventData diff = EventCache.diffEventData(EventMapper.INSTANCE.fromEventToData(edited), before, editAllowed);
        assertNull(diff.getSystem());
        // Serialized with the shared Gson so key names match the other bodies; the tree's toString
        // gives the compact JSON compared in the tests.
        return GsonHolder.INSTANCE.getGson().toJsonTree(diff).getAsJsonObject();
    }
}
