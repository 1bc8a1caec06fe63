package com.syvonex.player.ui.download;

import android.Manifest;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.event.PlayerFragment;
import com.syvonex.player.ui.feed.EventsListFragment;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An event downloaded from its feed card's menu, on the club server stand-in with
 * src/test/resources/download/download-data.json (Sam's club has three games that are over).
 * Navigation page 1 tab 1 is My club's MY_TEAM list; page 2 tab 1 is My area's downloads and favourites.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDownloadTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/download/download-data.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    private NavigationActivity main;

    @Before
    public void startSignedIn() throws Exception {
        main = StartApp.mainScreen("fan@riverside.test", "fan-pass").get();
    }

    /**
     * Download from the card's menu, allow storage; the served file is stored, the event is listed
     * in My area's downloads, and a tap on it opens the event, which plays the local file.
     */
    @Test
    public void downloadFromTheCardMenuListsTheEventInMyArea() throws Exception {
        StartApp.tap(StartApp.menu(card(1, 1, "Riverside cup final")), R.string.feed_event_pop_up_menu_download);
        allowStorage();
        StartApp.settle(main);

        File file = new File(movies(), "Syvonex/e1/final-hd.mp4");
        assertEquals("cup final, HD: the stand-in serves no real video\n", read(file));
        assertTrue(StartApp.toasts().contains(app.getString(R.string.message_event_downloading_completed, "Riverside cup final")));
        openMyArea();
        View card = card(2, 1, "Riverside cup final");
        assertEquals(View.VISIBLE, card.findViewById(R.id.vod_downloaded_event).getVisibility());

        card.findViewById(R.id.root_card_view).performClick();
        Intent opened = StartApp.settle(main);
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        EventActivity event = (EventActivity) StartApp.show(Robolectric.buildActivity(EventActivity.class, opened));
        StartApp.settle(event);
        SyvonexProcessor processor = StartApp.fragment(event, PlayerFragment.class).getProcessor();
        assertNotNull("the downloaded event is not played", processor);
        assertEquals(StreamType.HD, processor.getMode());
        assertEquals(Uri.fromFile(file).toString(), processor.getFormats().get(0).id);
    }

    /**
     * While the download runs, the event's card in My area shows how much has come (12 of the
     * file's 49 bytes: 24%); once it is done the percentage goes.
     */
    @Test
    public void progressShowsOnTheCardWhileTheDownloadRuns() throws Exception {
        StartApp.tap(StartApp.menu(card(1, 1, "Riverside cup final")), R.string.feed_event_pop_up_menu_download);
        allowStorage();
        StartApp.runDownloadsPart(app, 12);
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.waitFor(() -> list(2, 1) != null);
        main.getTabLayout().getTabAt(1).select();

        StartApp.waitFor(() -> "24%".equals(progress(findCard(list(2, 1), "Riverside cup final"))));
        StartApp.settle(main);
        StartApp.waitFor(() -> findCard(list(2, 1), "Riverside cup final") != null && progress(findCard(list(2, 1), "Riverside cup final")) == null);
    }

    /** The download progress the card shows, or null when it shows none. */
    private static String progress(View card) {
        TextView size = card == null ? null : card.findViewById(R.id.downloaded_size);
        return size != null && size.getVisibility() == View.VISIBLE ? size.getText().toString() : null;
    }

    /**
     * "All" of an event with HD, panorama and highlight fetches each stream; a download the server
     * answers 404 leaves no file, tells the user and is not listed in My area.
     */
    @Test
    public void failedDownloadAndDownloadOfAllStreams() throws Exception {
        StartApp.tap(StartApp.menu(card(1, 1, "Riverside league game")), R.string.feed_event_pop_up_menu_download);
        allowStorage();
        StartApp.settle(main);
        assertEquals("league game, HD\n", read(new File(movies(), "Syvonex/e2/league-hd.mp4")));
        assertEquals("league game, panorama\n", read(new File(movies(), "Syvonex/e2/league-pano.mp4")));
        assertEquals("league game, goals\n", read(new File(movies(), "Syvonex/e2/league-goals.mp4")));

        StartApp.tap(StartApp.menu(card(1, 1, "Riverside friendly")), R.string.feed_event_pop_up_menu_download);
        StartApp.settle(main);
        assertFalse(new File(movies(), "Syvonex/e3/friendly-hd.mp4").exists());
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_event_downloading_failed_name, "Riverside friendly")));
        openMyArea();
        card(2, 1, "Riverside league game");
        assertEquals(0, count(list(2, 1), "Riverside friendly"));
    }

    /** Delete download from the My area card's menu, confirmed: the file is removed and the card leaves the list. */
    @Test
    public void deleteADownload() throws Exception {
        StartApp.tap(StartApp.menu(card(1, 1, "Riverside cup final")), R.string.feed_event_pop_up_menu_download);
        allowStorage();
        StartApp.settle(main);
        openMyArea();

        StartApp.tap(StartApp.menu(card(2, 1, "Riverside cup final")), R.string.feed_event_pop_up_menu_delete_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(main);

        assertFalse(new File(movies(), "Syvonex/e1/final-hd.mp4").exists());
        StartApp.waitFor(() -> findCard(list(2, 1), "Riverside cup final") == null);
    }

    /** A downloaded event made a favourite is listed once in My area; taken out of the favourites there it stays as a download. */
    @Test
    public void favouriteOfADownloadedEvent() throws Exception {
        StartApp.tap(StartApp.menu(card(1, 1, "Riverside cup final")), R.string.feed_event_pop_up_menu_download);
        allowStorage();
        StartApp.settle(main);
        StartApp.tap(StartApp.menu(card(1, 1, "Riverside cup final")), R.string.feed_event_pop_up_menu_add_favorite);
        StartApp.settle(main);
        openMyArea();

        card(2, 1, "Riverside cup final");
        assertEquals(1, count(list(2, 1), "Riverside cup final"));
        StartApp.tap(StartApp.menu(card(2, 1, "Riverside cup final")), R.string.feed_event_pop_up_menu_remove_favorite);
        StartApp.settle(main);
        assertEquals(1, count(list(2, 1), "Riverside cup final"));
        assertTrue(new File(movies(), "Syvonex/e1/final-hd.mp4").exists());
    }

    // --- what the user does and sees ---

    /** The bottom navigation's My area, its downloads and favourites tab. */
    private void openMyArea() throws Exception {
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        main.getTabLayout().getTabAt(1).select();
        StartApp.settle(main);
    }

    /** The card showing the named event in the list of that navigation page and tab, scrolled to as the user does. */
    private View card(int navigation, int tab, String name) throws Exception {
        View[] card = new View[1];
        int[] position = {0};
        StartApp.waitFor(() -> {
            RecyclerView list = list(navigation, tab);
            if ((card[0] = findCard(list, name)) != null) return true;
            if (list != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            return false;
        });
        return card[0];
    }

    /** The storage permission dialog: the user allows. */
    private void allowStorage() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull("storage permission not asked", request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dialog = shadowOf(main).getNextStartedActivity(); // the system's permission screen, answered
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
    }

    private static File movies() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The list of the EventsListFragment for that navigation page and tab, if it has a view. */
    private RecyclerView list(int navigation, int tab) {
        Fragment f = feed(main.getSupportFragmentManager(), navigation, tab);
        return f == null || f.getView() == null ? null : StartApp.find(f.getView(), RecyclerView.class);
    }

    private static Fragment feed(FragmentManager fm, int navigation, int tab) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof EventsListFragment && f.getArguments() != null
                    && f.getArguments().getInt("extra_feed_navigation", -1) == navigation
                    && f.getArguments().getInt("index", -1) == tab) return f;
            Fragment inner = f == null || f.getHost() == null ? null : feed(f.getChildFragmentManager(), navigation, tab);
            if (inner != null) return inner;
        }
        return null;
    }

    private static View findCard(RecyclerView list, String name) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.event_name);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static int count(RecyclerView list, String name) {
        int n = 0;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.event_name);
            if (title != null && name.contentEquals(title.getText())) n++;
        }
        return n;
    }
}
