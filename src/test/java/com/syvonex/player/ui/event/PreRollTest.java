package com.syvonex.player.ui.event;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mux.stats.sdk.event.DebugEvent;
import com.mux.stats.sdk.event.Event2;
import com.mux.stats.sdk.event.IndexedItemBase;
import com.mux.stats.sdk.util.Logger;
import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event's pre-roll and ads and the pre-roll's Mux analytics, from a feed card, on
 * the club server stand-in with src/test/resources/preroll/preroll-data.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreRollTest {

    private static final Pattern TRACKED = Pattern.compile("TrackableEvent<(\\w+), \\{(.*)\\}>");

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/preroll/preroll-data.json");
    /** What the Mux core reports, one "type=event <player> TrackableEvent<type, {data}>" per event. */
    private final List<String> mux = new ArrayList<>();

    @Before
    public void recordMux() throws Exception {
        Logger.setup("event", new IndexedItemBase() {
            @Override
            public void handleEvent(Event2 event) {
                mux.add(message(event));
            }
        });
    }

    @After
    public void stopRecordingMux() {
        Logger.setup(null, null);
    }

    /**
     * A card tap plays the event's pre-roll over the player, then the event itself; the
     * Mux core measured the pre-roll's view through the ExoPlayer binding.
     */
    @Test
    public void aCardTapPlaysThePreRollThenTheEvent() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        EventActivity screen = open(main, "Riverside cup final");
        StartApp.waitFor(() -> screen.findViewById(R.id.pre_roll_player) != null && screen.findViewById(R.id.pre_roll_player).getWidth() > 0);
        StartApp.draw(screen.getWindow().getDecorView());
        PlayerFragment player = StartApp.fragment(screen, PlayerFragment.class);
        assertTrue(screen.findViewById(R.id.pre_roll_player).isShown());
        assertEquals("Riverside cup final", ((TextView) screen.findViewById(R.id.pre_roll_name)).getText().toString());
        assertNull(player.getProcessor());

        StartApp.settle(screen);
        assertNull(screen.findViewById(R.id.pre_roll_player));
        assertEquals(StreamType.PANORAMIC, player.getProcessor().getMode());

        // The core's playback events stay internal; it reports its trackers' view metrics: startup
        // (play to playing) and watch time (heartbeats while playing), here up to the pre-roll's end.
        assertFalse(mux.isEmpty());
        Map<String, String> view = data(mux.get(mux.size() - 1));
        assertEquals("ViewMetricEvent", tracked(mux.get(mux.size() - 1)).group(1));
        assertEquals("Pre-roll", view.get("pnm"));
        assertEquals("Riverside cup final", view.get("vsrs"));
        assertEquals("VOD", view.get("vctty"));
        assertEquals("1000", view.get("psoti"));
        long watched = Long.parseLong(view.get("xwati"));
        assertTrue("watch time " + watched, watched > 0);
        assertTrue(view.containsKey("xtitofifr"));
    }

    /**
     * Ads: with ads on, the event's announcements are loaded once its content plays and the ad is
     * placed over the player; once the content's position passes the ad's time (3 s), the IMA
     * stand-in is asked for it (it loads no ad, so the ad stays hidden and the content plays on);
     * an event without announcements, or any event with ads off in the settings, gets none.
     * An event without a pre-roll plays at once.
     */
    @Test
    public void adsFollowTheSettingAndTheEventsAnnouncements() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        EventActivity hilltop = open(main, "Riverside vs Hilltop");
        StartApp.settle(hilltop);
        PlayerFragment player = StartApp.fragment(hilltop, PlayerFragment.class);
        assertEquals(StreamType.PANORAMIC, player.getProcessor().getMode());
        assertTrue(player.getProcessor().getPlaybackPosition() > 3000);
        assertNull(hilltop.findViewById(R.id.pre_roll_player));
        View ad = hilltop.findViewById(R.id.ad_texture);
        assertTrue(ad != null && !ad.isShown());
        assertTrue(ShadowLog.getLogsForTag("PlayerPreRoll").stream().anyMatch(log -> log.msg.startsWith("Ad error: No ad loaded")));
        long position = player.getProcessor().getPlaybackPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.getProcessor().getPlaybackPosition() > position);

        EventActivity cupFinal = open(main, "Riverside cup final");
        StartApp.settle(cupFinal);
        assertEquals(StreamType.PANORAMIC, StartApp.fragment(cupFinal, PlayerFragment.class).getProcessor().getMode());
        assertNull(cupFinal.findViewById(R.id.ad_texture));

        SyvonexApplication.getInstance2().getComponent().getSettings().setAd(false);
        EventActivity adsOff = open(main, "Riverside vs Hilltop");
        StartApp.settle(adsOff);
        assertEquals(StreamType.PANORAMIC, StartApp.fragment(adsOff, PlayerFragment.class).getProcessor().getMode());
        assertNull(adsOff.findViewById(R.id.ad_texture));
    }

    /** Taps the feed card that shows the event's name and shows the event screen it opens. */
    private static EventActivity open(NavigationActivity main, String name) throws Exception {
        return (EventActivity) StartApp.show(Robolectric.buildActivity(EventActivity.class, StartApp.tapCard(main, name)));
    }

    private static Matcher tracked(String line) {
        Matcher m = TRACKED.matcher(line);
        if (!m.find()) throw new AssertionError("not a reported event: " + line);
        return m;
    }

    /** The event's data, as the core gathered it from the player, video and view. */
    private static Map<String, String> data(String line) {
        Map<String, String> values = new HashMap<>();
        for (String pair : tracked(line).group(2).split(", ")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return values;
    }

    /** The core's log sink gets DebugEvents, whose message has no getter. */
    private static String message(Event2 event) {
        try {
            Field message = DebugEvent.class.getDeclaredField("message");
            message.setAccessible(true);
            return (String) message.get(event);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
