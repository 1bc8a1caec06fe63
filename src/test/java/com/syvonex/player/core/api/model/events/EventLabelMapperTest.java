/*
 * Checks the two-way mapping between feed tabs and the status and type filters they send, and
 * between a shared event's status and the tab it opens in, all through the one mapper instance.
 */
package com.syvonex.player.core.api.model.events;

import static org.junit.Assert.assertEquals;

import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which events each feed tab asks for, and which tab a shared event opens in. */
@RunWith(RobolectricTestRunner.class)
public class EventLabelMapperTest {

    @Test
    public void feedTabsAskForTheirEventsAndStatusesFindTheirTab() {
        EventLabelMapper mapper = EventLabelMapper.INSTANCE;
        EventLabel[] tabs = {EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES, EventLabel.MY_TEAM, EventLabel.MORE_VIDEOS};
        // Parallel arrays indexed like tabs, so index 0 (UPCOMING) expects status
        // "live,upcoming,initializing" and type "my"; the tab name is the assertion message, so a
        // failure names its tab.
        String[] statuses = {"live,upcoming,initializing", "live,upcoming,initializing", "vod", "vod"};
        String[] types = {"my", "other", "my", "other"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i].name(), statuses[i], mapper.fromEventLabelToStatus(tabs[i]));
            assertEquals(tabs[i].name(), types[i], mapper.fromEventLabelToType(tabs[i]));
        }
        // a search tab's status filter names the two tabs it fills
        assertEquals(Arrays.asList(EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES),
                mapper.fromStatusToEventLabel("live,upcoming,initializing"));
        assertEquals(Arrays.asList(EventLabel.MY_TEAM, EventLabel.MORE_VIDEOS), mapper.fromStatusToEventLabel("vod"));

        // a shared event opens in the tab of its status
        assertEquals(EventLabel.UPCOMING, mapper.fromStatusToEventLabel(EventsLabelStatus.Companion.fromString("live")));
        // The capitalised "Initializing" still lands in UPCOMING, so the test expects status
        // parsing to ignore case.
        assertEquals(EventLabel.UPCOMING, mapper.fromStatusToEventLabel(EventsLabelStatus.Companion.fromString("Initializing")));
        assertEquals(EventLabel.MY_TEAM, mapper.fromStatusToEventLabel(EventsLabelStatus.Companion.fromString("vod")));
        // A status with no tab of its own, and a null string, both map to UNDEFINED instead of
        // failing.
        assertEquals(EventLabel.UNDEFINED, mapper.fromStatusToEventLabel(EventsLabelStatus.Companion.fromString("moving-to-vod")));
        assertEquals(EventLabel.UNDEFINED, mapper.fromStatusToEventLabel(EventsLabelStatus.Companion.fromString(null)));
    }
}
