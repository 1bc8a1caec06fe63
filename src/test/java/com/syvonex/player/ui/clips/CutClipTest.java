package com.syvonex.player.ui.clips;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.syvonex.player.StartApp;
import com.syvonex.player.event.ClipUpdatedEvent;
import com.syvonex.player.service.CutClipHandlerService;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.event.PlayerFragment;
import com.syvonex.player.ui.event.editclipdialog.EditClipDialogFragment;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.main.NavigationActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cloud clip cut while watching (the player's cut control, RecordingPresenter,
 * POST users/me/cutclips), made by the club server stand-in (src/test/resources/clips/cut.json),
 * which pushes clip-created or clip-creation-failed; the clip-ready notification opens the dialog
 * that names the clip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutClipTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/clips/cut.json");
    private final List<String> updated = new ArrayList<>();

    @After
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /** What ClipCreationTracker and the push handler tell the clip screens. */
    @Subscribe
    public void onClipUpdated(ClipUpdatedEvent event) {
        updated.add(event.getClipId());
    }

    /**
     * Robin taps the game's card, cuts five seconds with the player's cut control (start, stop);
     * the server holds the clip and pushes that it is ready; the notification's tap opens the
     * dialog, which plays the clip and where the name typed and OK rename the clip on the server.
     */
    @Test
    public void aClipCutWhileWatchingIsNamedFromItsNotification() throws Exception {
        EventActivity player = watch();
        View panel = player.findViewById(R.id.cloud_record_panel);
        assertEquals(View.VISIBLE, controls(player).getView(PlayerControls.ControlType.CUT_CLIP).getVisibility());
        cut(player, 5000);
        assertEquals(View.GONE, panel.getVisibility());

        StartApp.waitFor(() -> StartApp.toasts().contains(player.getString(R.string.cut_clip_message_processing)));
        Notification shown = notification();
        JSONArray clips = clips();
        assertEquals(1, clips.length());
        JSONObject clip = clips.getJSONObject(0).getJSONObject("attributes");
        assertEquals("created", clip.getString("status"));
        assertEquals("e1", clip.getString("targetId"));
        assertEquals(5000, clip.getJSONObject("duration").getInt("endTime") - clip.getJSONObject("duration").getInt("startTime"));
        assertEquals(player.getString(R.string.push_cloud_clipping_success), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your clip " + clip.getString("name") + " is ready", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        EditClipDialogFragment dialog = tap(player, shown);
        View window = dialog.getDialog().getWindow().getDecorView();
        StartApp.waitFor(() -> StartApp.draw(window) != null && dialog.getProcessor() != null && !dialog.getProcessor().getFormats().isEmpty());
        assertEquals(clip.getJSONObject("urls").getString("clip"), dialog.getProcessor().getFormats().get(0).id);
        assertEquals(clip.getString("name"), nameInput(dialog).getText().toString());
        nameInput(dialog).setText("Robin scores");
        ok(dialog);
        StartApp.waitFor(() -> "Robin scores".equals(clipName(0)));
        StartApp.waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog") == null);
    }

    /**
     * The server cannot cut past the end of the game's one-minute HD video: its push's message is
     * shown and the clip screens are told of the failed clip (ClipCreationTracker), with no
     * notification. A clip cut on Robin's other phone is announced too; in its dialog a blank name
     * is refused and the clip keeps its name.
     */
    @Test
    public void aCutPastTheVideoFailsAndABlankNameIsRefused() throws Exception {
        EventBus.getDefault().register(this);
        EventActivity player = watch();
        for (int i = 0; i < 3; i++) controls(player).getView(PlayerControls.ControlType.FORWARD_30).performClick();
        cut(player, 5000);
        StartApp.waitFor(() -> !updated.isEmpty());
        JSONObject failed = clips().getJSONObject(0);
        assertEquals("failed", failed.getJSONObject("attributes").getString("status"));
        assertEquals(Collections.singletonList(failed.getString("id")), updated);
        String message = "Your clip " + failed.getJSONObject("attributes").getString("name") + " could not be made: the video ends at 60 s";
        StartApp.waitFor(() -> StartApp.toasts().contains(message));
        assertTrue(notifications().isEmpty());

        cutOnOtherPhone("Corner");
        EditClipDialogFragment dialog = tap(player, notification());
        nameInput(dialog).setText("  ");
        ok(dialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(player.getString(R.string.rename_clip_error_empty), String.valueOf(nameInput(dialog).getError()));
        assertSame(dialog, player.getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog"));
        assertEquals("Corner", clipName(0));
    }

    /**
     * The dialog opened from a clip's notification shows the share hint; a tap on share
     * hides it, and the dialog opened again shows it no more.
     */
    @Test
    public void theShareHintShowsInTheFirstClipDialogOnly() throws Exception {
        EventActivity player = watch();
        cutOnOtherPhone("Corner");
        Notification shown = notification();
        EditClipDialogFragment dialog = tap(player, shown);
        String hint = player.getString(R.string.walkthrough_share_your_clip);
        assertTrue("no hint in " + StartApp.texts(dialog.getView()), StartApp.texts(dialog.getView()).contains(hint));
        dialog.getView().findViewById(R.id.action_share_clip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(StartApp.texts(dialog.getView()).contains(hint));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StartApp.texts(tap(player, shown).getView()).contains(hint));
    }

    /** A clip whose name holds an emoji, which the name field's filter drops, opens its dialog all the same. */
    @Test
    public void aClipNamedWithAnEmojiOpensItsDialog() throws Exception {
        EventActivity player = watch();
        cutOnOtherPhone("Corner \uD83C\uDFC6");
        assertTrue(tap(player, notification()).getDialog().isShowing());
    }

    /** Robin's main screen, the game's card tapped: the player shown in landscape, playing. */
    private static EventActivity watch() throws Exception {
        NavigationActivity main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        return StartApp.play(main, "Riverside vs Hilltop", "+land");
    }

    /** The player's cut control, then the record panel's start and, after the given time, its stop. */
    private static void cut(EventActivity player, long millis) {
        controls(player).getView(PlayerControls.ControlType.CUT_CLIP).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.cloud_record_panel).getVisibility());
        player.findViewById(R.id.cloud_record_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        player.findViewById(R.id.cloud_record_stop).performClick();
    }

    /** The notification's tap: its PendingIntent starts CutClipHandlerService, which opens the dialog over the player. */
    private static EditClipDialogFragment tap(EventActivity player, Notification shown) {
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(CutClipHandlerService.class, tap).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        EditClipDialogFragment dialog = (EditClipDialogFragment) player.getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog");
        assertNotNull(dialog);
        return dialog;
    }

    private static EditText nameInput(EditClipDialogFragment dialog) {
        return dialog.getView().findViewById(R.id.name_input);
    }

    /** The dialog toolbar's OK. */
    private static void ok(EditClipDialogFragment dialog) {
        ((Toolbar) dialog.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_ok, 0);
    }

    private static PlayerControls controls(EventActivity player) {
        return StartApp.fragment(player, PlayerFragment.class).getView().findViewById(R.id.player_controls);
    }

    /** A five-second clip of the game, cut on Robin's other phone, with this name. */
    private static void cutOnOtherPhone(String name) throws Exception {
        StartApp.api("POST", "users/me/cutclips", StartApp.token(), new JSONObject().put("name", name).put("targetId", "e1")
                .put("startTime", 1000).put("endTime", 6000).put("streamName", "hd").put("clipSource", "cloud").put("clipType", "clip"));
    }

    /** Robin's clips on the club server, newest first. */
    private static JSONArray clips() throws Exception {
        return StartApp.api("GET", "users/me/cutclips", StartApp.token(), null).getJSONArray("data");
    }

    private static String clipName(int index) {
        try {
            return clips().getJSONObject(index).getJSONObject("attributes").getString("name");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification shown once the push has come in (main looper, the job, the sender's thread). */
    private static Notification notification() throws Exception {
        StartApp.waitFor(() -> !notifications().isEmpty());
        return notifications().get(0);
    }

    /** The shown card (R.id.root_card_view) whose title is the name. */}
