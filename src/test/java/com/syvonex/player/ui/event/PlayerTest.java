package com.syvonex.player.ui.event;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.syvonex.player.StartApp;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player from a feed card, on the club server stand-in with src/test/resources/player/player-data.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/player/player-data.json");

    /**
     * A tap on a demo card opens the event, which plays its HD stream from the club server
     * (the quality list shows the playlist's variants); switching to the panorama asks the server
     * where the HD position lies in the panorama stream, which began ten minutes earlier.
     */
    @Test
    public void aCardTapPlaysTheEventAndThePanoramaStartsAtTheSameMoment() throws Exception {
        NavigationActivity main = StartApp.mainScreen("dana@riverside.test", "dana-pass").get();
        StartApp.publicTab(main, 2);
        EventActivity screen = StartApp.play(main, "Demo match", "+port");

        SyvonexProcessor processor = StartApp.fragment(screen, PlayerFragment.class).getProcessor();
        assertEquals(StreamType.HD, processor.getMode());
        String media = "http://127.0.0.1:" + server.port() + "/media/";
        assertEquals(Arrays.asList(media + "hd-720.m3u8", media + "hd-1080.m3u8"), ids(processor.getFormats()));
        screen.findViewById(R.id.menu_icon).performClick();
        StartApp.settle(screen);
        assertEquals(Arrays.asList("Quality", "Auto", "720p", "1080p"), StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();

        long hdPosition = processor.getPlaybackPosition();
        screen.findViewById(R.id.rightButton).performClick();
        StartApp.settle(screen);
        assertEquals(StreamType.PANORAMIC, processor.getMode());
        assertEquals(Arrays.asList(media + "pano.m3u8"), ids(processor.getFormats()));
        assertTrue(processor.getPlaybackPosition() + " after " + hdPosition, processor.getPlaybackPosition() >= hdPosition + 600000);
    }

    /**
     * The source (Kim's live club game plays its panorama): a downloaded file goes before the URL;
     * a download whose file is gone, and an event with no stream at all, are not played.
     */
    @Test
    public void theLocalFileGoesBeforeTheUrlAndAMissingStreamIsNotPlayed() throws Exception {
        Intent opened = openedFromTheFeed();
        Event event = opened.getParcelableExtra("event");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "e1-pano.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        event.setPanoLocalPath(file.getPath());
        event.setDownloadId(1);
        EventActivity local = open(new Intent(opened).putExtra("event", event));
        assertEquals(Arrays.asList(Uri.fromFile(file).toString()), ids(StartApp.fragment(local, PlayerFragment.class).getProcessor().getFormats()));

        assertTrue(file.delete());
        EventActivity gone = open(new Intent(opened).putExtra("event", event));
        assertNull(StartApp.fragment(gone, PlayerFragment.class).getProcessor());
        StartApp.waitFor(() -> StartApp.toasts().contains(gone.getString(R.string.error_local_file_not_found)));
        assertTrue(gone.isFinishing());

        event.setPanoLocalPath(null);
        event.setPanoUrl(null);
        event.setHdUrl(null);
        EventActivity none = open(new Intent(opened).putExtra("event", event));
        assertNull(StartApp.fragment(none, PlayerFragment.class).getProcessor());
        assertTrue(StartApp.toasts().contains(none.getString(R.string.error_impossible_play_video)));
    }

    /**
     * While Kim's live game plays its panorama, the watch time is kept in the settings in steps of
     * ten seconds; the next start reports it to Mixpanel (PlayerTimeWatchedPano) and clears it.
     */
    @Test
    public void theWatchTimeIsKeptAndReportedAtTheNextStart() throws Exception {
        Intent opened = openedFromTheFeed();
        open(opened);
        SharedPrefsSettings settings = SharedPrefsSettings.create(RuntimeEnvironment.getApplication());
        long before = settings.getPanoDuration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(settings.getPanoDuration() + " after " + before, settings.getPanoDuration() >= before + 10);
        assertEquals(0, settings.getHdDuration());
        assertEquals("Riverside vs Hilltop", settings.getEventName());
        assertEquals("main-e1", settings.getMainBackendId());

        StartApp.show(Robolectric.buildActivity(SplashActivity.class, StartApp.launcher()));
        assertEquals(0, settings.getPanoDuration());
        assertEquals("", settings.getEventName());
        StartApp.waitFor(() -> tracked().contains("PlayerTimeWatchedPano"));
    }

    /** The events Mixpanel holds to send, in its own database. */
    private static String tracked() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        if (!file.exists()) return "";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
            StringBuilder out = new StringBuilder();
            while (rows.moveToNext()) out.append(rows.getString(0)).append('\n');
            return out.toString();
        }
    }

    /** A playback error's message: a stream the server does not have, and a file that is no playlist. */
    @Test
    public void aPlaybackErrorSaysWhatWentWrong() throws Exception {
        Intent opened = openedFromTheFeed();
        Event event = opened.getParcelableExtra("event");
        String media = "http://127.0.0.1:" + server.port() + "/media/";
        event.setPanoUrl(media + "gone.m3u8");
        EventActivity gone = open(new Intent(opened).putExtra("event", event));
        assertTrue(StartApp.toasts().toString(), StartApp.toasts().contains(gone.getString(R.string.error_file_not_found)));

        event.setPanoUrl(media + "notes.m3u8");
        EventActivity notes = open(new Intent(opened).putExtra("event", event));
        assertTrue(StartApp.toasts().toString(), StartApp.toasts().contains(notes.getString(R.string.error_parse_playlist)));
    }

    /** Kim's tap on the live game's card: the intent that opens the event screen. */
    private static Intent openedFromTheFeed() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        return StartApp.tapCard(main, "Riverside vs Hilltop");
    }

    /** The event screen, settled: drawn, so its player has its surface and plays. */
    private static EventActivity open(Intent intent) throws Exception {
        EventActivity screen = (EventActivity) StartApp.show(Robolectric.buildActivity(EventActivity.class, intent));
        StartApp.settle(screen);
        return screen;
    }

    private static List<String> ids(List<Format> formats) {
        List<String> ids = new ArrayList<>();
        for (Format format : formats) ids.add(format.id);
        return ids;
    }
}
