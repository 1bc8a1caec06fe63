package com.syvonex.player.ui.clips;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.database.model.PersonalClipModel;
import com.syvonex.player.core.model.DownloadEntry;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.event.PlayerFragment;
import com.syvonex.player.ui.main.NavigationActivity;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A clip Kim records in the player of a downloaded game (CutClipPresenter through
 * PlayerRecording), on the club server stand-in with src/test/resources/clips/record.json.
 * Robolectric has no GPU and no video encoder: the processor's GL thread, LogoRecordingRenderer
 * and MuxerEncoder run against its EGL/GLES/MediaCodec stand-ins, so the recorded file gets no
 * frames; the presenter, the processor's recording state, the pre-roll download and the Realm
 * save are the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordClipTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/clips/record.json");

    /**
     * In the player of the downloaded cup final the clip button opens the record panel; Start
     * recording asks for the storage access, then records the HD stream into
     * Movies/Syvonex/e1/Riverside cup final_<time>_hd.mp4; Stop recording opens the save panel, and
     * Save clip keeps the named clip as one of Kim's clips (MY_CLIPS) on the phone, listed in My area.
     */
    @Test
    public void aClipRecordedInThePlayerIsSavedAsMyClip() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        EventActivity screen = downloaded(main, "Riverside cup final");
        SyvonexProcessor processor = StartApp.fragment(screen, PlayerFragment.class).getProcessor();
        assertEquals(StreamType.HD, processor.getMode());

        screen.findViewById(R.id.menu_cut_clip).performClick();
        StartApp.settle(screen);
        TextView record = screen.findViewById(R.id.record_button);
        assertTrue(record.isShown());
        assertEquals("Start recording", record.getText().toString());
        record.performClick();
        allowStorage(screen);
        StartApp.settle(screen);
        assertTrue(processor.isRecording());
        assertEquals("Stop recording", record.getText().toString());
        assertTrue(screen.findViewById(R.id.recording_timer).isShown());

        record.performClick();
        StartApp.settle(screen);
        assertFalse(processor.isRecording());
        assertFalse(record.isShown());
        View savePanel = screen.findViewById(R.id.save_clip_panel);
        assertTrue(savePanel.isShown());
        ((EditText) screen.findViewById(R.id.clip_name)).setText("Great goal");
        screen.findViewById(R.id.save_clip).performClick();
        StartApp.settle(screen);

        assertTrue(StartApp.toasts().toString(), StartApp.toasts().contains("Clip saved: Great goal"));
        assertFalse(savePanel.isShown());
        List<String> clips = myClips();
        assertEquals(clips.toString(), 1, clips.size());
        assertTrue(clips.get(0), clips.get(0).matches("myClips e1 Great goal created .*/Movies/Syvonex/e1/Riverside cup final_\\d+_hd\\.mp4"));
        assertTrue(new File(clips.get(0).replaceFirst("^.* created ", "")).exists());

        // My area's clips tab lists it.
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        StartApp.waitFor(() -> StartApp.texts(main.getWindow().getDecorView()).contains("Great goal"));
    }

    /**
     * The Hilltop game has a cut-clip pre-roll: saving downloads it from the club server into the
     * cache (preRoll_e2.mp4, kept as the DownloadEntry of its URL) and hands it with the recording
     * to ClipMerger. Robolectric's MediaExtractor reads no samples from the files, so the merge
     * fails here and the clip falls back to the raw recording: saved once, the merge output removed.
     */
    @Test
    public void aPreRollIsDownloadedAndKeptForTheClipsOfItsGame() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        EventActivity screen = downloaded(main, "Riverside vs Hilltop");
        recordAndSave(screen, "Header", true);
        File preRoll = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preRoll_e2.mp4");
        assertTrue(preRoll.exists());
        try (Realm realm = Realm.getInstance(RealmDbHelper.INSTANCE.getRealmConfig())) {
            DownloadEntry kept = realm.where(DownloadEntry.class)
                    .equalTo("preRollUrl", "http://127.0.0.1:" + server.port() + "/media/preroll.mp4").findFirst();
            assertEquals(preRoll.getPath(), kept.getLocalPath());
        }
        List<String> clips = myClips();
        assertEquals(clips.toString(), 1, clips.size());
        assertTrue(clips.get(0), clips.get(0).matches("myClips e2 Header created .*/Movies/Syvonex/e2/Riverside vs Hilltop_\\d+_hd\\.mp4"));
        String recording = clips.get(0).replaceFirst("^.* created ", "");
        assertTrue(new File(recording).exists());
        assertFalse(new File(recording.replace(".mp4", "_wpr.mp4")).exists());
    }

    /** A recording discarded from the save panel is deleted, and no clip is saved. */
    @Test
    public void aDiscardedRecordingIsDeletedAndSavesNoClip() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        EventActivity screen = downloaded(main, "Riverside cup final");
        screen.findViewById(R.id.menu_cut_clip).performClick();
        StartApp.settle(screen);
        screen.findViewById(R.id.record_button).performClick();
        allowStorage(screen);
        StartApp.settle(screen);
        screen.findViewById(R.id.record_button).performClick();
        StartApp.settle(screen);
        File[] recorded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Syvonex/e1").listFiles();
        assertEquals(1, recorded.length);
        screen.findViewById(R.id.discard_clip).performClick();
        StartApp.settle(screen);
        assertFalse(recorded[0].exists());
        assertFalse(screen.findViewById(R.id.save_clip_panel).isShown());
        assertEquals(new ArrayList<String>(), myClips());
    }

    /** Opens the record panel, records (allowing storage the first time), stops and saves the clip by that name. */
    private static void recordAndSave(EventActivity screen, String name, boolean askedForStorage) throws Exception {
        screen.findViewById(R.id.menu_cut_clip).performClick();
        StartApp.settle(screen);
        screen.findViewById(R.id.record_button).performClick();
        if (askedForStorage) allowStorage(screen);
        StartApp.settle(screen);
        screen.findViewById(R.id.record_button).performClick();
        StartApp.settle(screen);
        ((EditText) screen.findViewById(R.id.clip_name)).setText(name);
        screen.findViewById(R.id.save_clip).performClick();
        StartApp.waitFor(() -> StartApp.toasts().contains("Clip saved: " + name));
    }

    /** Kim's clips on the phone: "type eventId name status file". */
    private static List<String> myClips() {
        List<String> clips = new ArrayList<>();
        try (Realm realm = Realm.getInstance(RealmDbHelper.INSTANCE.getRealmConfig())) {
            for (PersonalClipModel clip : realm.where(PersonalClipModel.class).findAll()) {
                clips.add(clip.getEventLabel() + " " + clip.getUniqueId() + " " + clip.getName() + " "
                        + clip.getStatus() + " " + clip.getHdUrl());
            }
        }
        return clips;
    }

    /** Kim allows the storage access the app asks for. */
    private static void allowStorage(EventActivity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * The game's card opens it as Kim downloaded it: its HD stream in a file the app downloaded
     * (as My Area's downloads open it), shown in the player.
     */
    private static EventActivity downloaded(NavigationActivity main, String name) throws Exception {
        Intent opened = StartApp.tapCard(main, name);
        // A copy: the intent holds the feed's own event.
        Event event = new Event((Event) opened.getParcelableExtra("event"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), event.getUniqueId() + "-hd.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        event.setHdLocalPath(file.getPath());
        event.setDownloadId(1);
        event.setEventLabel(EventLabel.DOWNLOADED_VIDEOS);
        EventActivity screen = (EventActivity) StartApp.show(Robolectric.buildActivity(EventActivity.class,
                new Intent(opened).putExtra("event", event)));
        StartApp.settle(screen);
        return screen;
    }
}
