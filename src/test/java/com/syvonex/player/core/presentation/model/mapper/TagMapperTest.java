/*
 * Checks TagMapper across three forms of a tag: the server's TagEntity, the stored database model
 * and the on-screen Tag, plus the TagAttributes sent back when a tag is added or edited. The
 * fields helper flattens a Tag into one string, so each form can be compared in a single
 * assertion.
 */
package com.syvonex.player.core.presentation.model.mapper;

import static org.junit.Assert.assertEquals;

import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.tag.TagAttributes;
import com.syvonex.player.core.api.model.events.tag.TagEntity;
import com.syvonex.player.core.api.model.events.tag.TagsEntity;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.sdk.StreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An event's tags from the server, in the store, and sent back when added or edited. */
@RunWith(RobolectricTestRunner.class)
public class TagMapperTest {

    @Test
    public void tagsReadStoreAndSendTheSameValues() {
        TagsEntity page = GsonHolder.INSTANCE.getGson().fromJson("""
            {"data": [{"type": "tags", "id": "tg1", "attributes": {"type": "goal", "time": 65000, "startTime": 60000,
                        "endTime": 70000, "permission": "public", "serverTimestamp": "1714586700", "isSynced": true}},
                      {"type": "tags", "id": "tg2", "attributes": {"type": "foul", "time": 90000, "permission": "private"}}],
             "links": {"pagination": {"next": "/api/v2/events/ev1/tags/?offset=2&limit=2"}}}
            """, TagsEntity.class);
        // Tag pages reach the next link through links and then the pagination entity.
        assertEquals("/api/v2/events/ev1/tags/?offset=2&limit=2", page.getLinks().getPaginationEntity().getNext());
        TagEntity goal = page.getData().get(0);
        TagEntity foul = page.getData().get(1);

        // Server tags take the stream name and the sport type from the caller; the id comes from
        // the entity's id.
        Tag tag = TagMapper.INSTANCE.fromServerApi(goal, "hd", SportType.SOCCER);
        assertEquals("goal 65000 public tg1 hd 1714586700 true 60000 70000", fields(tag));
        assertEquals(SportType.SOCCER, tag.getSportType());
        // Absent attributes map to defaults: with no server timestamp, start or end time these are
        // null, and with no isSynced the flag is false.
        assertEquals("foul 90000 private tg2 pano null false null null",
                fields(TagMapper.INSTANCE.fromServerApi(foul, "pano", SportType.SOCCER)));

        // stored straight from the server, or from the tag on screen: read back the same
        assertEquals(fields(tag), fields(TagMapper.INSTANCE.toPresentationModel(
                TagMapper.INSTANCE.fromServerApi(goal, "ev1", "hd"), SportType.SOCCER)));
        // The statement above stores the entity directly with event ev1 and stream hd, and this
        // one stores the Tag itself under ev1; both must read back as the original tag.
        assertEquals(fields(tag), fields(TagMapper.INSTANCE.toPresentationModel(
                TagMapper.INSTANCE.toDatabaseModel("ev1", tag), SportType.SOCCER)));

        // sent for the stream being watched
        TagAttributes sent = TagMapper.INSTANCE.toServerModel(tag, StreamType.PANORAMIC);
        // The stream name sent follows the StreamType passed in, not the tag's own hd: PANORAMIC
        // sends pano.
        assertEquals("pano", sent.getStreamName());
        assertEquals("hd", TagMapper.INSTANCE.toServerModel(tag, StreamType.HD).getStreamName());
        // Time goes out as a double, 65000.0, and is compared with zero tolerance.
        assertEquals(65000.0, sent.getTime(), 0);
        assertEquals("goal", sent.getType());
        assertEquals("public", sent.getPermission());
        // Start and end times go out as boxed Integers, so they are compared with Integer.valueOf.
        assertEquals(Integer.valueOf(60000), sent.getStartTime());
        assertEquals(Integer.valueOf(70000), sent.getEndTime());
    }

    /**
     * Joins type key, time, permission, id, stream, server timestamp, synced flag, start and end
     * with single spaces; null fields print as null.
     */
    private static String fields(Tag t) {
        return t.getType().key + " " + t.getTime() + " " + t.getPermission() + " " + t.getId() + " " + t.getStreamType()
                + " " + t.getServerTimestamp() + " " + t.isSynced() + " " + t.getStartTime() + " " + t.getEndTime();
    }
}
