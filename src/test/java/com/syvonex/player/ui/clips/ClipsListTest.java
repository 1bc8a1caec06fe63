package com.syvonex.player.ui.clips;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.syvonex.player.RealmConnection;
import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.database.model.PersonalClipModel;
import com.syvonex.player.core.database.repository.PersonalClipRepository;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.event.PlayerFragment;
import com.syvonex.player.ui.feed.clip.ClipsAdapter;
import com.syvonex.player.ui.feed.clip.ClipsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONArray;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My clips and highlights in My area's clips tab (a tap plays one) and rename / delete
 * from a clip's menu, for Robin's clips on the club server and clips cut on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipsListTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/clips/list.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    /** The clips tab lists Robin's clips and highlights; a tap on the goal plays it in the event screen. */
    @Test
    public void clipsTabListsRobinsClipsAndATapPlaysOne() throws Exception {
        Activity main = clipsTab();
        RecyclerView list = list(main);
        StartApp.waitFor(() -> names(list).size() == 5);
        assertEquals(Arrays.asList("Best of Robin", "Match highlight", "Missed chance", "Corner kick", "Robin's goal"), names(list));

        row(list, "Robin's goal").performClick();
        Intent opened = StartApp.settle(main);
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        EventActivity screen = (EventActivity) StartApp.show(Robolectric.buildActivity(EventActivity.class, opened));
        StartApp.settle(screen);
        List<String> ids = new ArrayList<>();
        for (Format format : StartApp.fragment(screen, PlayerFragment.class).getProcessor().getFormats()) ids.add(format.id);
        assertEquals(Arrays.asList("http://127.0.0.1:" + server.port() + "/media/clips/k1.m3u8"), ids);
        // Below the player (portrait) the screen lists the clip played.
        RecyclerView played = StartApp.fragment(screen, ClipsListFragment.class).getView().findViewById(R.id.list);
        StartApp.waitFor(() -> names(played).equals(Arrays.asList("Robin's goal")));
    }

    /**
     * Robin renames the goal from its menu (the server has the new name, the list shows it)
     * and deletes the missed chance (gone from the list and from the server).
     */
    @Test
    public void renameAndDeleteFromTheClipsMenu() throws Exception {
        Activity main = clipsTab();
        RecyclerView list = list(main);
        StartApp.waitFor(() -> names(list).contains("Robin's goal"));

        StartApp.tap(StartApp.menu(row(list, "Robin's goal")), R.string.feed_event_pop_up_menu_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.new_clip_name)).setText("Robin's winner");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitFor(() -> names(list).contains("Robin's winner"));
        assertFalse(rename.isShowing());
        assertEquals("Robin's winner", StartApp.api("GET", "users/me/cutclips/k1", StartApp.token(), null).getJSONObject("attributes").getString("name"));

        StartApp.tap(StartApp.menu(row(list, "Missed chance")), R.string.feed_event_pop_up_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitFor(() -> !names(list).contains("Missed chance"));
        assertEquals(Arrays.asList("Best of Robin", "Match highlight", "Corner kick", "Robin's winner"), names(list));
        assertEquals(Arrays.asList("k5", "k4", "k2", "k1"), serverClips());
    }

    /**
     * The list's labels and statuses: the cloud clips and highlights of each kind and status and a
     * clip cut on the phone, under the row that starts a highlight from Robin's ready clips.
     */
    @Test
    public void theListShowsEachClipsLabelAndStatus() throws Exception {
        phoneClip();
        Activity main = clipsTab();
        RecyclerView list = list(main);
        StartApp.waitFor(() -> names(list).size() == 6);
        String clip = app.getString(R.string.feed_event_clip_label), highlight = app.getString(R.string.feed_event_highlight_label);
        assertEquals(Arrays.asList(
                Arrays.asList(clip, "Phone cut", "10 sec | Today"),
                Arrays.asList(highlight, "Best of Robin", "20 sec | 3/1/26"),
                Arrays.asList(highlight, "Match highlight", "30 sec | 3/1/26"),
                Arrays.asList(clip, "Missed chance", "10 sec | 3/1/26"),
                Arrays.asList(app.getString(R.string.message_creating_your_clip), clip, "Corner kick", "10 sec | 3/1/26"),
                Arrays.asList(clip, "Robin's goal", "10 sec | 3/1/26")), rows(list));
        card(list, 0);
        assertEquals(Arrays.asList(app.getString(R.string.feed_start_highlight_from_clips)),
                StartApp.texts(list.findViewHolderForAdapterPosition(0).itemView));

        // The failed clip has nothing to play.
        row(list, "Missed chance").performClick();
        StartApp.waitFor(() -> StartApp.toasts().contains(app.getString(R.string.error_clip_not_available)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * A clip cut on the phone is renamed and deleted on the phone only (the club server is not
     * asked); an empty name is refused; the delete asks for the storage permission first.
     */
    @Test
    public void aPhoneClipIsRenamedAndDeletedOnThePhone() throws Exception {
        File file = phoneClip();
        Activity main = clipsTab();
        RecyclerView list = list(main);
        StartApp.waitFor(() -> names(list).contains("Phone cut"));

        StartApp.tap(StartApp.menu(row(list, "Phone cut")), R.string.feed_event_pop_up_menu_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.new_clip_name);
        name.setText("   ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rename.isShowing());
        assertTrue(StartApp.texts(rename.getWindow().getDecorView()).contains(app.getString(R.string.rename_clip_error_empty)));
        name.setText("Phone winner");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitFor(() -> names(list).contains("Phone winner"));
        assertEquals(Arrays.asList("Phone winner"), phoneClipNames());
        assertEquals(Arrays.asList("k5", "k4", "k3", "k2", "k1"), serverClips());

        StartApp.tap(StartApp.menu(row(list, "Phone winner")), R.string.feed_event_pop_up_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        StartApp.waitFor(() -> !names(list).contains("Phone winner"));
        assertEquals(Arrays.asList(), phoneClipNames());
        assertFalse(file.exists());
        assertEquals(Arrays.asList("k5", "k4", "k3", "k2", "k1"), serverClips());
    }

    /** A clip Robin cut on the phone, stored as the app stores it: a MY_CLIPS clip in the app's Realm. */
    private File phoneClip() throws Exception {
        File file = new File(app.getFilesDir(), "SportClips/phone-cut.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        Event event = new Event();
        event.setUniqueId("e1");
        PersonalClip clip = PersonalClipMapper.INSTANCE.toPersonalClip(event, 70000, 80000, file.getPath(), "Phone cut");
        PersonalClipRepository repository = new RealmConnection(RealmDbHelper.INSTANCE.getRealmConfig(), "test").get();
        try {
            repository.saveClip(PersonalClipMapper.INSTANCE.toModel(clip));
        } finally {
            repository.close();
        }
        return file;
    }

    /** The names of the phone's own clips in the app's Realm. */
    private static List<String> phoneClipNames() {
        PersonalClipRepository repository = new RealmConnection(RealmDbHelper.INSTANCE.getRealmConfig(), "test").get();
        try {
            List<String> names = new ArrayList<>();
            for (PersonalClipModel clip : repository.findClipsByTypeAndStatus(new String[]{"myClips"}, new String[]{"created"})) names.add(clip.getName());
            return names;
        } finally {
            repository.close();
        }
    }

    /** The ids of Robin's clips on the club server, newest first. */
    private List<String> serverClips() throws Exception {
        JSONArray clips = StartApp.api("GET", "users/me/cutclips?clipSource=cloud", StartApp.token(), null).getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < clips.length(); i++) ids.add(clips.getJSONObject(i).getString("id"));
        return ids;
    }

    /** Robin, signed in before, opens the app, taps My area; its first tab is the clips tab. */
    private Activity clipsTab() throws Exception {
        Activity main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        return main;
    }

    /** The shown list of clips (My area's clips tab). */
    private static RecyclerView list(Activity main) {
        RecyclerView list = list(main.getWindow().getDecorView());
        if (list == null) throw new AssertionError("no clips list in " + StartApp.texts(main.getWindow().getDecorView()));
        return list;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ClipsAdapter && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The card (R.id.root_card_view) at that position of the list, scrolled into view, or null (no clip there). */
    private static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView.findViewById(R.id.root_card_view);
    }

    /** The shown texts of each clip card, top to bottom, as the user scrolls down the list. */
    private static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = card(list, i);
            if (card != null) rows.add(StartApp.texts(card));
        }
        return rows;
    }

    /** The clip names in the list, top to bottom. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = card(list, i);
            if (card != null) names.add(((TextView) card.findViewById(R.id.event_name)).getText().toString());
        }
        return names;
    }

    /** The card of the clip with that name, scrolled into view. */
    private static View row(RecyclerView list, String clip) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = card(list, i);
            if (card != null && clip.equals(((TextView) card.findViewById(R.id.event_name)).getText().toString())) return card;
        }
        throw new AssertionError("no row for " + clip + " in " + names(list));
    }
}
