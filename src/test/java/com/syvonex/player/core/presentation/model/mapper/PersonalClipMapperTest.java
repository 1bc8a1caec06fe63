/*
 * Checks PersonalClipMapper against JSON pages parsed with the app's shared Gson: cloud clips and
 * highlights, a shared-clip link answer and clips cut on the device from an Event. Each mapped
 * PersonalClip is also sent through toModel and back through toPersonalClip, and it must come back
 * equal whether the stored model was built from the server entity or from the clip. A second test
 * pins the mapping between EventLabel values and server type strings, including the one label that
 * may never be sent.
 */
package com.syvonex.player.core.presentation.model.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.core.api.model.events.ClipsEntity;
import com.syvonex.player.core.api.model.share.GetSharedClipEntity;
import com.syvonex.player.core.presentation.model.CutClipStatus;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud clips, highlights and shared clip links mapped to the clips list. */
@RunWith(RobolectricTestRunner.class)
public class PersonalClipMapperTest {

    /**
     * A page of two entries: a plain clip with urls and a stream name, and a highlight built from
     * clips c1 and c3 of events ev1 and ev2, which has no urls and is published. The pagination
     * next link and the total come with them.
     */
    static final String CLIPS = """
        {"data": [
          {"type": "clip", "id": "c1", "attributes": {"name": "Goal", "createdAt": "2024-05-01T18:20:00Z",
             "targetId": "ev1", "urls": {"clip": "https://cdn/c1.mp4", "thumbnail": "https://cdn/c1.jpg"},
             "duration": {"startTime": 1200000, "endTime": 1230000}, "streamName": "hd", "status": "created",
             "clipType": "clip"}, "links": {"self": "/api/v2/users/me/cutclips/c1"}},
          {"type": "highlightFromClips", "id": "c2", "attributes": {"name": "Best of", "createdAt": "2024-05-02T10:00:00.000Z",
             "duration": {"startTime": 0, "endTime": 60000}, "status": "creating", "isPublish": true, "canBePublish": true,
             "target": {"clips": ["c1", "c3"], "events": ["ev1", "ev2"]}}}],
         "links": {"pagination": {"next": "/api/v2/users/me/cutclips/?offset=2&limit=2"}},
         "meta": {"total": 5}}
        """;

    @Test
    public void cloudClipsMapToListAndStoreAlike() {
        ClipsEntity page = GsonHolder.INSTANCE.getGson().fromJson(CLIPS, ClipsEntity.class);
        // ClipsEntity exposes the pagination next link directly, unchanged from
        // links.pagination.next.
        assertEquals("/api/v2/users/me/cutclips/?offset=2&limit=2", page.getNext());
        ClipEntity clipEntity = page.getData().get(0);
        ClipEntity highlightEntity = page.getData().get(1);

        PersonalClip clip = PersonalClipMapper.INSTANCE.toPersonalClip(clipEntity);
        assertEquals(EventLabel.REMOTE_CLIPS, clip.getEventLabel());
        // The clip's unique id comes from its targetId, the event it was cut from, not from the
        // clip id c1.
        assertEquals("ev1", clip.getUniqueId());
        // The offsets are the duration start and end times as given, 1200000 and 1230000, a span
        // of 30000.
        assertEquals(1200000L, clip.getStartOffset());
        assertEquals(1230000L, clip.getEndOffset());
        assertEquals("https://cdn/c1.mp4", clip.getHdUrl());
        assertEquals("https://cdn/c1.jpg", clip.getThumbnailPath());
        assertEquals(CutClipStatus.CREATED, clip.getStatus());
        // isPublish is absent for the plain clip, so it maps to false.
        assertFalse(clip.isPublish());

        PersonalClip highlight = PersonalClipMapper.INSTANCE.toPersonalClip(highlightEntity);
        assertEquals(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS, highlight.getEventLabel());
        assertEquals(CutClipStatus.CREATING, highlight.getStatus());
        assertTrue(highlight.isPublish());
        // Index 1 pairs the second target clip with the second target event: the clips and events
        // lists are matched by position, c3 with ev2.
        assertEquals("c3", highlight.getClips().get(1).getClipId());
        assertEquals("ev2", highlight.getClips().get(1).getEventId());
        // With no targetId attribute, the highlight's target id is its first target event, ev1.
        assertEquals("ev1", highlight.getTargetId());

        // what the store keeps gives the same clips back, from the server entity or from the clip
        for (PersonalClip expected : new PersonalClip[]{clip, highlight}) {
            // Pick the server entity that produced this expected clip, so that each clip is stored
            // both ways.
            ClipEntity entity = expected == clip ? clipEntity : highlightEntity;
            // Two stored forms, one built from the server entity and one from the mapped clip;
            // both must read back the same.
            for (PersonalClip stored : new PersonalClip[]{
                    PersonalClipMapper.INSTANCE.toPersonalClip(PersonalClipMapper.INSTANCE.toModel(entity)),
                    PersonalClipMapper.INSTANCE.toPersonalClip(PersonalClipMapper.INSTANCE.toModel(expected))}) {
                // Beyond equals, the fields the list relies on are compared one by one, so that a
                // mismatch names the field.
                assertEquals(expected, stored);
                assertEquals(expected.getClipId(), stored.getClipId());
                assertEquals(expected.getStatus(), stored.getStatus());
                assertEquals(expected.getEventLabel(), stored.getEventLabel());
                assertEquals(expected.getTargetId(), stored.getTargetId());
                assertEquals(expected.getClips().size(), stored.getClips().size());
            }
        }
    }

    @Test
    public void labelsTravelToAndFromTheServerType() {
        for (EventLabel label : new EventLabel[]{EventLabel.REMOTE_CLIPS, EventLabel.PERSONAL_HIGHLIGHT,
                EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS}) {
            // serverValue and getEventLabelForType are inverses for the three labels the server
            // knows.
            assertEquals(label, PersonalClipMapper.INSTANCE.getEventLabelForType(PersonalClipMapper.INSTANCE.serverValue(label)));
        }
        // The type my_clip is read as MY_CLIPS, yet the reverse direction below refuses that
        // label.
        assertEquals(EventLabel.MY_CLIPS, PersonalClipMapper.INSTANCE.getEventLabelForType("my_clip"));
        // A missing type reads as UNDEFINED instead of failing.
        assertEquals(EventLabel.UNDEFINED, PersonalClipMapper.INSTANCE.getEventLabelForType(null));
        try {
            // MY_CLIPS marks a clip cut on the device, so serverValue must throw
            // IllegalStateException for it.
            PersonalClipMapper.INSTANCE.serverValue(EventLabel.MY_CLIPS);
            fail("a local clip label was sent to the server");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void sharedClipLinkAndLocalCutMapToClips() {
        // A shared-link answer wraps one clip under data.clip; here clipType is highlight, and
        // there is no thumbnail and no isPublish.
        GetSharedClipEntity shared = GsonHolder.INSTANCE.getGson().fromJson("""
            {"data": {"clip": {"id": "c9", "attributes": {"clipType": "highlight", "name": "Save",
               "createdAt": "2024-05-01T18:20:00Z", "duration": {"startTime": 5000, "endTime": 9000},
               "targetId": "ev1", "status": "created", "urls": {"clip": "https://cdn/c9.mp4"}}}}}
            """, GetSharedClipEntity.class);
        PersonalClip clip = PersonalClipMapper.INSTANCE.toPersonalClip(shared);
        // clipType highlight maps to PERSONAL_HIGHLIGHT.
        assertEquals(EventLabel.PERSONAL_HIGHLIGHT, clip.getEventLabel());
        assertEquals("c9", clip.getClipId());
        // The length comes from the duration: 9000 - 5000 = 4000.
        assertEquals(4000L, clip.getEndOffset() - clip.getStartOffset());
        assertEquals("https://cdn/c9.mp4", clip.getHdUrl());
        // No thumbnail url was sent, so the path stays null.
        assertNull(clip.getThumbnailPath());
        assertFalse(clip.isPublish());

        // a clip cut on the device from a whole event
        Event event = new Event();
        event.setUniqueId("ev1");
        event.setStartDate(new Date(0));
        event.setEndDate(new Date(5400000));
        // toClip spans the whole event: a start of 0 and an end of 5400000 give an end offset of
        // 5400000.
        PersonalClip whole = PersonalClipMapper.INSTANCE.toClip(event);
        assertEquals(5400000L, whole.getEndOffset());
        // Cut 1000 to 4000 from the event into a local file with a title.
        PersonalClip local = PersonalClipMapper.INSTANCE.toPersonalClip(event, 1000, 4000, "/clips/a.mp4", "Mine");
        assertEquals(EventLabel.MY_CLIPS, local.getEventLabel());
        // A local clip has no server id, so its id is the key built by createKey.
        assertEquals(local.createKey(), local.getClipId());
        assertEquals(CutClipStatus.CREATED, local.getStatus());
        // A local clip comes back equal after the store round trip as well.
        assertEquals(local, PersonalClipMapper.INSTANCE.toPersonalClip(PersonalClipMapper.INSTANCE.toModel(local)));
    }
}
