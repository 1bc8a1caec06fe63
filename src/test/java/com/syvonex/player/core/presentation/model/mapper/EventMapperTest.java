/*
 * Checks that one sample server event maps to the same card whether taken straight from the API
 * entity, from the stored EventModel or from a card stored back, and that stored downloads and
 * cuts are found again by the key EventMapper computes. PAGE holds one fully populated event with
 * relationships, included club data and pagination, and firstEvent parses it with the shared Gson.
 * The second test stores through EventCache on the fixture Realm and reads records back by key and
 * by label.
 */
package com.syvonex.player.core.presentation.model.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.PaymentOption;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An events page as the server sends it, mapped to cards and stored records. */
@RunWith(RobolectricTestRunner.class)
public class EventMapperTest {

    /**
     * Every attribute the mapper reads is set, with a distinct URL per stream and logo, so a wrong
     * mapping shows in the asserted field; the end time carries milliseconds and the start does
     * not, covering both forms.
     */
    static final String PAGE = """
        {"data": [{"type": "events", "id": "ev1",
          "attributes": {"status": "live", "name": "Final", "permission": "club", "payment": "stp",
            "startDateTime": "2024-05-01T18:00:00Z", "endDateTime": "2024-05-01T19:30:00.000Z",
            "clubId": "club1", "mainBEId": "be7", "streamType": "hd", "logo": "https://cdn/l.png",
            "isPlayerLogoHidden": true,
            "urls": {"hd": "https://cdn/hd.m3u8", "pano": "https://cdn/pano.m3u8", "hdMP4": "https://cdn/hd.mp4",
                     "panoMP4": "https://cdn/pano.mp4", "highlight": "https://cdn/hl.mp4"},
            "gameInfo": {"type": "game", "name": "soccer", "team1": "Reds", "team2": "Blues", "team1Id": "t1",
                         "team2Id": "t2", "score1": 2, "score2": 1, "autoProduction": true, "cameraAutoProduction": "auto"},
            "system": {"id": "sys1", "name": "Veo"},
            "media": {"logos": {"live": {"urls": {"android": {"url": "https://cdn/live-a.png"},
                                                  "original": {"url": "https://cdn/live-o.png"}}},
                                "vod": {"urls": {"original": {"url": "https://cdn/vod-o.png", "width": 64}}}},
                      "preRolls": {"live": {"link": "https://cdn/pre-live.mp4"}, "download": {"link": "https://cdn/pre-dl.mp4"}}},
            "highlights": [{"_id": "h1", "name": "Goal", "url": "https://cdn/h1.mp4", "isActive": true}]},
          "relationships": {"club": {"data": {"type": "clubs", "id": "club1"}}},
          "links": {"self": "/api/v2/events/ev1"}}],
         "included": [{"type": "clubs", "id": "club1", "attributes": {"name": "FC"}}],
         "links": {"pagination": {"next": "/api/v2/events/?offset=10&limit=10", "prev": null}},
         "meta": {"total": 11}}
        """;

    /**
     * Parses PAGE afresh on each call, so no test sees changes another made to the entity.
     */
    static EventEntity firstEvent() {
        return GsonHolder.INSTANCE.getGson().fromJson(PAGE, GetEventsEntity.class).getData().get(0);
    }

    @Test
    public void serverEventMapsToCardAndStoredRecordAlike() {
        EventEntity datum = firstEvent();
        Event card = EventMapper.INSTANCE.fromServerApiToEvent(datum, EventLabel.UPCOMING);

        assertEquals("ev1", card.getUniqueId());
        // Both date forms parse to epoch milliseconds; the end lies 5,400,000 ms, that is 90
        // minutes, after the start.
        assertEquals(1714586400000L, card.getStartDate().getTime());
        assertEquals(1714591800000L, card.getEndDate().getTime());
        assertEquals(EventsLabelStatus.LIVE, card.getEventsLabelStatus());
        assertEquals(Permission.CLUB, card.getPermission());
        // A club-only permission makes the card exclusive, and the stp payment value maps to
        // SUPPOSE_TO_PAY.
        assertTrue(card.isExclusive());
        assertEquals(PaymentOption.SUPPOSE_TO_PAY, card.getPaymentOption());
        assertEquals("https://cdn/hd.m3u8", card.getHdUrl());
        assertEquals("https://cdn/pano.mp4", card.getPanoMp4Url());
        assertEquals("be7", card.getMainBackEndId());
        assertEquals(EventType.GAME, card.getEventType());
        assertEquals(SportType.SOCCER, card.getSportType());
        assertEquals(new Team("t1", "Reds", null, null), card.getFirstTeam());
        assertEquals(Integer.valueOf(1), card.getSecondTeamScore());
        assertTrue(card.isAutoProduction());
        assertEquals("sys1", card.getConnectedSystemData().getId());
        // isPlayerLogoHidden true becomes shouldShowLogo false.
        assertFalse(card.shouldShowLogo());
        assertEquals("h1", card.highlights.get(0).id);
        // the android logo wins over the original; the vod logo also serves downloads
        assertEquals("https://cdn/live-a.png", card.getMedia().getLogos().getLive());
        // The VOD logo has only an original URL, and that one URL fills the download slot too.
        assertEquals("https://cdn/vod-o.png", card.getMedia().getLogos().getDownload());
        assertEquals("https://cdn/pre-dl.mp4", card.getMedia().getPreRolls().getDownload());

        // the feed stores the event and shows it from the store: same card either way
        EventModel stored = EventMapper.INSTANCE.fromServerApi(datum, EventLabel.UPCOMING);
        Event shown = EventMapper.INSTANCE.fromModel(stored);
        assertEquals("h1", shown.highlights.get(0).id);
        card.highlights.clear(); // Highlight has no equals; compared by id above
        shown.highlights.clear();
        assertTrue(card.areSame(shown));
        assertEquals("be7", shown.getMainBackEndId());
        assertEquals("Veo", shown.getConnectedSystemData().getName());
        assertFalse(shown.shouldShowLogo());
        assertEquals("https://cdn/live-a.png", shown.getMedia().getLogos().getLive());
        assertEquals("https://cdn/vod-o.png", shown.getMedia().getLogos().getDownload());
        // The stored record keeps the live pre-roll as well as the download one.
        assertEquals("https://cdn/pre-live.mp4", shown.getMedia().getPreRolls().getLive());

        // a card stored back as it is (favourite, score edit) reads back the same
        Event again = EventMapper.INSTANCE.fromModel(EventMapper.INSTANCE.fromEvent(card));
        // Storing the card back turns SUPPOSE_TO_PAY into PAID, so the original option is restored
        // before areSame compares the rest.
        assertEquals(PaymentOption.PAID, again.getPaymentOption()); // kept as paid or free only
        again.setPaymentOption(card.getPaymentOption());
        assertTrue(card.areSame(again));
        assertEquals("https://cdn/pre-dl.mp4", again.getMedia().getPreRolls().getDownload());

        // demo events never keep a back-end id
        assertNull(EventMapper.INSTANCE.fromServerApiToEvent(datum, EventLabel.DEMO_PERSONAL).getMainBackEndId());
        assertNull(EventMapper.INSTANCE.fromServerApi(datum, EventLabel.DEMO_PERSONAL).getMainBackEndId());
    }

    @Test
    public void storedDownloadsAndCutsAreFoundAgainByTheirKey() {
        Realm realm = CoreFixture.realm();
        EventCache cache = new EventCache(realm);

        EventEntity datum = firstEvent();
        Event event = EventMapper.INSTANCE.fromServerApiToEvent(datum, EventLabel.MY_TEAM);
        cache.saveServerEventAsync(datum, EventLabel.MY_TEAM);
        // The key findEventModelKey computes from the MY_TEAM card finds the record
        // saveServerEventAsync just stored.
        assertNotNull(cache.findByKey(EventMapper.INSTANCE.findEventModelKey(event)));

        // one download per play mode, each found again from the card the store gives back
        File file = new File("/movies/ev1.mp4");
        // One markLoaded per stream type with the same file and id 42 gives three download records
        // for ev1, since the key built by buildUniqueKey includes the stream type.
        for (StreamType mode : new StreamType[]{StreamType.HD, StreamType.PANORAMIC, StreamType.HIGHLIGHT}) {
            cache.markLoaded(event, file, 42L, mode);
        }
        RealmResults<EventModel> downloads = cache.queryDownloadsById("ev1");
        assertEquals(3, downloads.size());
        // Each record mapped to a card yields its own key again and the download id 42, so a card
        // alone finds its record.
        for (EventModel download : downloads) {
            Event card = EventMapper.INSTANCE.fromModel(download);
            assertEquals(download.getKey(), EventMapper.INSTANCE.findEventModelKey(card));
            assertEquals(42L, card.getDownloadId());
        }
        // The PANORAMIC record keeps the file in the pano local path.
        assertEquals(file.getAbsolutePath(), EventMapper.INSTANCE.fromModel(
                cache.findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, "ev1", StreamType.PANORAMIC)))
                .getPanoLocalPath());

        // the third cut of 10 s..70 s of a downloaded event
        EventModel cut = EventMapper.INSTANCE.fromLocalToCut(downloads.get(0), "Final", file, StreamType.HD,
                10, 70, 3, 3, TimeUnit.SECONDS, 0);
        // The cut runs from 10 to 70 seconds; stored under MY_CLIPS it is named Final [2] and ends
        // 60,000 ms after the event's start, the 60 s between its bounds.
        cache.saveDownload(cut);
        Event clip = EventMapper.INSTANCE.fromModel(cache.queryByLabel(EventLabel.MY_CLIPS).get(0));
        assertEquals("Final [2]", clip.getName());
        assertEquals(1714586400000L + 60000, clip.getEndDate().getTime());
        assertEquals(file.getAbsolutePath(), clip.getHdLocalPath());
        // Like the downloads, the clip is found again by the key computed from its card.
        assertEquals(cut.getKey(), EventMapper.INSTANCE.findEventModelKey(clip));
        realm.close();
    }
}
