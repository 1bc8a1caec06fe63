/*
 * Drives the playback trackers with hand-timed events and checks the view metrics they emit. Each
 * test sends events through one shared dispatcher, each stamped with a user time and a player
 * source time. The trackers are built on that same dispatcher, so events they derive pass through
 * it again. Those derived events reach both the forwarding list and the timeline recorder.
 * Assertions then read the merged metrics or the recorded timeline.
 */
package com.mux.stats.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mux.stats.sdk.data.ExtraData;
import com.mux.stats.sdk.data.PlayerData;
import com.mux.stats.sdk.data.PlayerData2;
import com.mux.stats.sdk.data.VideoData;
import com.mux.stats.sdk.event.Event2;
import com.mux.stats.sdk.event.FilteredDispatcher;
import com.mux.stats.sdk.event.IndexedDispatcher;
import com.mux.stats.sdk.event.IndexedItemBase;
import com.mux.stats.sdk.event.TrackableEvent;
import com.mux.stats.sdk.event.ViewMetricEvent;
import com.mux.stats.sdk.event.type.AbstractPlaybackEvent;
import com.mux.stats.sdk.event.type.InternalHeartbeatEndEvent;
import com.mux.stats.sdk.event.type.InternalHeartbeatEvent;
import com.mux.stats.sdk.event.type.InternalSeekingEvent;
import com.mux.stats.sdk.event.type.PlayEvent;
import com.mux.stats.sdk.event.type.PlayingEvent;
import com.mux.stats.sdk.event.type.SeekedEvent;
import com.mux.stats.sdk.monitor.RebufferTracker;
import com.mux.stats.sdk.monitor.SeekTracker;
import com.mux.stats.sdk.monitor.StartupTracker;
import com.mux.stats.sdk.monitor.WatchTimeTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackMetricsTest {

    private final IndexedDispatcher dispatcher = new IndexedDispatcher();
    /** Every playback event dispatched, with its user time when it was dispatched. */
    private final List<String> timeline = new ArrayList<>();
    private final List<Event2> forwarded = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered first, this collects whatever the filter lets through; metrics() then
        // requires every collected event to be a ViewMetricEvent.
        dispatcher.add(new FilteredDispatcher(forwarded::add));
        // Each tracker is handed the dispatcher it sits in, which is how inserted events reach the
        // timeline recorder as well.
        dispatcher.add(new StartupTracker(dispatcher));
        dispatcher.add(new RebufferTracker(dispatcher));
        dispatcher.add(new SeekTracker(dispatcher));
        dispatcher.add(new WatchTimeTracker(dispatcher));
        // Logs playback events as type@userTime, including events the trackers insert, so tests
        // can check back-dated timestamps.
        dispatcher.add(new IndexedItemBase() {
            @Override
            public void handleEvent(Event2 event) {
                if (event.isPlaybackEvent()) {
                    AbstractPlaybackEvent playback = (AbstractPlaybackEvent) event;
                    timeline.add(event.getType() + "@" + playback.getViewData().getUserTime());
                }
            }
        });
    }

    /**
     * Every event in a test gets its own player data, carrying only the source time as a string.
     */
    private static PlayerData2 player(long sourceTime) {
        PlayerData2 player = new PlayerData2();
        player.getValues().put("psoti", Long.toString(sourceTime));
        return player;
    }

    /**
     * The view data is new per event and set before dispatch, so the trackers read this event's
     * user time and nothing left over from an earlier event.
     */
    private void send(AbstractPlaybackEvent event, long userTime) {
        ExtraData view = new ExtraData();
        view.setUserTime(userTime);
        event.setViewData(view);
        dispatcher.dispatch(event);
    }

    /** The latest value of each view metric that went past the filter. */
    private ExtraData metrics() {
        ExtraData merged = new ExtraData();
        for (Event2 event : forwarded) {
            assertTrue(event.getType(), event instanceof ViewMetricEvent);
            merged.merge(((ViewMetricEvent) event).getViewData());
        }
        return merged;
    }

    @Test
    public void playbackYieldsStartupRebufferSeekAndWatchMetrics() {
        send(new PlayEvent(player(0)), 1000);
        send(new PlayingEvent(player(0)), 2500);
        // The source advances 2000 ms while 2000 ms of user time passes, so this pair counts as
        // normal playback.
        send(new InternalHeartbeatEvent(player(0)), 3000);
        send(new InternalHeartbeatEvent(player(2000)), 5000);
        // the source stands still for 1500 ms: a stall, which ends 500 ms later
        send(new InternalHeartbeatEvent(player(2000)), 6500);
        send(new InternalHeartbeatEvent(player(2500)), 7000);
        send(new InternalSeekingEvent(player(5500)), 10000);
        send(new SeekedEvent(player(5500)), 10750);
        send(new InternalHeartbeatEndEvent(player(5500)), 11000);

        ExtraData metrics = metrics();
        assertEquals("1500", metrics.getValues().get("xtitofifr"));
        assertEquals("1", metrics.getValues().get("xreco"));
        // The one stall's 1500 ms plus the 500 ms until it ends give the expected 2000.
        assertEquals("2000", metrics.getValues().get("xredu"));
        assertEquals("1", metrics.getValues().get("xskco"));
        // 10750 minus 10000 from seeking to seeked gives 750.
        assertEquals("750", metrics.getValues().get("xskdu"));
        assertEquals("750", metrics.getValues().get("xmaskti"));
        assertEquals(Long.valueOf(8000), metrics.getWatchTime());
    }

    @Test
    public void missedTimeWhileTheSourceAdvancedIsInsertedAsRebuffer() {
        send(new PlayingEvent(player(10000)), 29000);
        send(new InternalHeartbeatEvent(player(10000)), 30000);
        // User time advances 5400 ms but the source only 5000 ms; the missing 400 ms becomes a
        // rebuffer ending at 35400, starting at 35000.
        send(new InternalHeartbeatEndEvent(player(15000)), 35400);

        assertEquals("400", metrics().getValues().get("xredu"));
        // the inserted start carries the heartbeat's view data, back-dated by the missed time
        assertTrue(timeline.toString(), timeline.containsAll(List.of("rebufferstart@35000", "rebufferend@35400")));
    }

    @Test
    public void startupIsReportedOnceAndSeekedWithoutSeekingCountsNothing() {
        send(new SeekedEvent(player(0)), 500);
        send(new PlayEvent(player(0)), 1000);
        send(new PlayEvent(player(0)), 1800);
        send(new PlayingEvent(player(0)), 2000);
        send(new PlayingEvent(player(0)), 4000);

        // Only one event passes the filter: the startup measured from the first play (1000) to the
        // first playing (2000), giving 1000. The repeated play and playing add nothing, nor does
        // the seeked without a prior seeking.
        assertEquals(1, forwarded.size());
        assertEquals("1000", metrics().getValues().get("xtitofifr"));
        assertNull(metrics().getValues().get("xskco"));
    }

    @Test
    public void trackableEventGathersEveryAttachedContainer() {
        TrackableEvent event = new TrackableEvent("play");
        VideoData video = new VideoData();
        video.setVideoId("v1");
        PlayerData content = new PlayerData();
        content.setPlayerName("Pre-roll");
        event.setVideoData(video);
        event.setContentData(content);

        // The event data draws values from both attached containers, the video's and the content
        // player's.
        assertEquals("v1", event.getEventData().getValues().get("vid"));
        assertEquals("Pre-roll", event.getEventData().getValues().get("pnm"));
    }
}
