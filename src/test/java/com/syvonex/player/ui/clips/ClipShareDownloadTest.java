package com.syvonex.player.ui.clips;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.database.repository.RealmPersonalClipRepository;
import com.syvonex.player.core.presentation.model.CutClipStatus;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper;
import com.syvonex.player.ui.feed.clip.ClipsListFragment;
import com.syvonex.player.ui.main.NavigationActivity;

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
import java.time.Duration;
import java.util.Arrays;

import io.realm.Realm;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading a clip, removing the download, and sharing a clip, from My area's clips tab, on the
 * club server stand-in with src/test/resources/clips/share.json (Robin's ready clip "Robins goal").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipShareDownloadTest {

    private static final String CLIP = "Robins goal";

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/clips/share.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    private NavigationActivity main;

    /**
     * Download from the clip's menu, storage allowed: the served file is stored and the clip shows
     * as downloaded; Delete download, confirmed: the file is gone and the clip no longer shows as downloaded.
     */
    @Test
    public void downloadAClipAndRemoveTheDownload() throws Exception {
        openClips();
        StartApp.tap(menu(card(CLIP).findViewById(R.id.more_option_icon)), R.string.feed_event_pop_up_menu_download);
        allowStorage();
        StartApp.settle(main);

        File[] stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SportClips").listFiles();
        assertEquals(1, stored.length);
        assertEquals("Robins goal: the stand-in serves no real video\n", new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.UTF_8));
        StartApp.waitFor(() -> downloaded(CLIP) == View.VISIBLE);

        StartApp.tap(menu(card(CLIP).findViewById(R.id.more_option_icon)), R.string.feed_event_pop_up_menu_delete_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(main);

        assertFalse(stored[0].exists());
        StartApp.waitFor(() -> downloaded(CLIP) == View.GONE);
    }

    /**
     * Share link from the clip's share menu (no WhatsApp on the phone: no WhatsApp item): the
     * server makes the clip's shared link and the text shared carries it. Share on Facebook: the
     * Facebook SDK's share dialog (its web feed dialog, no Facebook app on the phone) opens on the Branch
     * link that carries the clip's name and shared link.
     */
    @Test
    public void shareAClipsLinkAndOnFacebook() throws Exception {
        install(new Intent(Intent.ACTION_SEND), "com.example.messages");
        openClips();
        assertEquals(Arrays.asList(app.getString(R.string.feed_event_pop_up_menu_share_facebook), app.getString(R.string.feed_event_pop_up_menu_share_link)),
                StartApp.titles(menu(card(CLIP).findViewById(R.id.share))));
        StartApp.tap(menu(card(CLIP).findViewById(R.id.share)), R.string.feed_event_pop_up_menu_share_link);

        Intent shared = started();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(link(), Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("$android_url"));

        StartApp.tap(menu(card(CLIP).findViewById(R.id.share)), R.string.feed_event_pop_up_menu_share_facebook);
        Intent facebook = started();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        StartApp.show(Robolectric.buildActivity(FacebookActivity.class, facebook));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog && dialog.isShowing());
        Uri page = Uri.parse(shadowOf(StartApp.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertTrue(page.toString(), page.getPath().endsWith("/dialog/feed"));
        Uri href = Uri.parse(page.getQueryParameter("link"));
        assertEquals(app.getString(R.string.branch_link_host), href.getHost());
        assertEquals(CLIP, href.getQueryParameter("$og_title"));
        assertEquals(link(), href.getQueryParameter("$android_url"));
    }

    /**
     * With WhatsApp on the phone the cloud clip's share menu offers it, and the link goes to WhatsApp;
     * a clip recorded on the phone is shared as its video file through the app's FileProvider.
     */
    @Test
    public void whatsAppAndALocalClipsFile() throws Exception {
        install(new Intent().setPackage("com.whatsapp"), "com.whatsapp");
        install(new Intent(Intent.ACTION_SEND).setPackage("com.whatsapp"), "com.whatsapp");
        File video = new File(app.getFilesDir(), "clips/save.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "Robins save, recorded on the phone\n".getBytes(StandardCharsets.UTF_8));
        PersonalClip local = new PersonalClip();
        local.setClipId("local1");
        local.setName("Robins save");
        local.setEventLabel(EventLabel.MY_CLIPS);
        local.setStatus(CutClipStatus.CREATED);
        local.setHdUrl(video.getPath());
        local.setUniqueId("e1");
        local.setCreatedAt(new java.util.Date());
        RealmPersonalClipRepository clips = new RealmPersonalClipRepository(Realm.getInstance(RealmDbHelper.INSTANCE.getRealmConfig()), "test");
        clips.saveClip(PersonalClipMapper.INSTANCE.toModel(local));
        clips.close();
        openClips();

        StartApp.tap(menu(card(CLIP).findViewById(R.id.share)), R.string.feed_event_pop_up_menu_share_whatsapp);
        Intent shared = started();
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals(link(), Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("$android_url"));

        ListView menu = menu(card("Robins save").findViewById(R.id.share));
        assertEquals(Arrays.asList(app.getString(R.string.feed_event_pop_up_menu_share_video)), StartApp.titles(menu));
        StartApp.tap(menu, R.string.feed_event_pop_up_menu_share_video);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("syvonex.socialgoal.provider", file.getAuthority());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(file)) {
            assertEquals("Robins save, recorded on the phone\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // --- what the user does and sees ---

    /** Robin, signed in before, opens My area and its clips tab. */
    private void openClips() throws Exception {
        main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        main.getTabLayout().getTabAt(0).select();
        StartApp.settle(main);
    }

    /** The phone has an app of this package that takes the intent (and any intent to that package). */
    private void install(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The activity the app starts next, once the link is made. */
    private Intent started() throws Exception {
        Intent[] next = new Intent[1];
        StartApp.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Taps the anchor (the card's "more" or share icon): the menu it opens. The screen takes taps
     * 300 ms apart (SingleClickTracker, on the wall clock), as a user's are.
     */
    private ListView menu(View anchor) throws Exception {
        Thread.sleep(350);
        anchor.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(350);
        return StartApp.popupMenu();
    }

    /** The clip's shared link as the server keeps it (asking again gives the same link). */
    private String link() throws Exception {
        return StartApp.api("POST", "clips/k1/shared-link", app.getComponent().getAuthStorage().getAccessToken(), null)
                .getJSONObject("data").getString("sharedLink");
    }

    /** The storage permission dialog: the user allows. */
    private void allowStorage() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull("storage permission not asked", request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(main).getNextStartedActivity(); // the system's permission screen, answered
    }

    /** The clip's card in the clips tab. */
    private View card(String name) throws Exception {
        try {
            int[] position = {0};
            StartApp.waitFor(() -> {
                RecyclerView list = list();
                if (findCard(name) != null) return true;
                if (list != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no card " + name + " on " + StartApp.texts(main.getWindow().getDecorView()));
        }
        return findCard(name);
    }

    /** The visibility of the card's downloaded mark (-1: no card). */
    private int downloaded(String name) {
        View card = findCard(name);
        return card == null ? -1 : card.findViewById(R.id.vod_downloaded_event).getVisibility();
    }

    private View findCard(String name) {
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.event_name);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private RecyclerView list() {
        Fragment f = clips(main.getSupportFragmentManager());
        return f == null || f.getView() == null ? null : StartApp.find(f.getView(), RecyclerView.class);
    }

    private static Fragment clips(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ClipsListFragment) return f;
            Fragment inner = f == null || f.getHost() == null ? null : clips(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }
}
