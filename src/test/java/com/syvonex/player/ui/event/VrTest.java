package com.syvonex.player.ui.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.sdk.VideoSurfacePlayer;
import com.syvonex.player.sdk.vr.SyvonexVrActivity;
import com.syvonex.player.sdk.vr.SyvonexVrSettingsActivity;
import com.syvonex.player.sdk.vr.util.PlayerPreferences;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.splash.AboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 360 view on src/test/resources/vr/vr.json: the player menu's Cardboard item, and the
 * VR settings of the hidden About screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/vr/vr.json");

    /**
     * The Cardboard item of the player's menu on the panorama opens the VR screen, which plays the
     * event's panorama stream; looking at play/pause pauses it; closing the screen releases the player.
     */
    @Test
    public void theCardboardItemOpensTheVrScreenOnThePanorama() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        EventActivity player = StartApp.play(main, "Riverside cup final", "+port");

        player.findViewById(R.id.menu_icon).performClick();
        StartApp.settle(player);
        RecyclerView menu = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        row(menu, player.getString(R.string.player_label_cardboard)).performClick();
        Intent vr = StartApp.settle(player);
        assertEquals(SyvonexVrActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(Uri.parse("http://127.0.0.1:" + server.port() + "/media/pano.m3u8"), vr.getParcelableExtra("_extra_url_"));

        // The VR screen runs its frames (create, then each eye drawn) and plays the panorama.
        ActivityController<SyvonexVrActivity> screen = Robolectric.buildActivity(SyvonexVrActivity.class, vr);
        StartApp.show(screen);
        java.lang.reflect.Field field = SyvonexVrActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        VideoSurfacePlayer pano = (VideoSurfacePlayer) field.get(screen.get());
        long from = vr.getLongExtra("_seek_to_", 0);
        StartApp.waitFor(() -> pano.isStarted() && pano.getCurrentPosition() >= from + 1000);

        // A tap (the Cardboard trigger) shows the controls; resting the gaze on play/pause, in the
        // middle of the view, for the dwell time pauses the video.
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        StartApp.waitFor(() -> !pano.isStarted());
        long paused = pano.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, pano.getCurrentPosition());

        screen.pause().stop().destroy();
        assertEquals(-1, pano.getCurrentPosition());
    }

    /**
     * About's VR settings: a move of the sensitivity slider is saved for the VR screen, and shown when the settings open again;
     * the stored gaze time opens as that time and a move saves the bar's time (its start is 500 ms).
     */
    @Test
    public void theVrSettingsFromAboutSaveTheSensitivityAndGazeTime() throws Exception {
        PrivacyPolicyPreferences.Companion.create(RuntimeEnvironment.getApplication()).markPrivacyPolicyShown();
        PlayerPreferences.create(RuntimeEnvironment.getApplication()).setProgressTime(2000);
        StartActivity start = StartApp.startScreen();
        for (int i = 0; i < 6; i++) {
            start.findViewById(R.id.logo_image).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AboutActivity about = (AboutActivity) StartApp.show(Robolectric.buildActivity(AboutActivity.class, shadowOf(start).getNextStartedActivity()));
        about.findViewById(R.id.vrSettings).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(SyvonexVrSettingsActivity.class.getName(), next.getComponent().getClassName());

        SyvonexVrSettingsActivity settings = (SyvonexVrSettingsActivity) StartApp.show(Robolectric.buildActivity(SyvonexVrSettingsActivity.class, next));
        SeekBar sensitivity = settings.findViewById(R.id.sensitivitySeekBar);
        assertEquals(20, sensitivity.getProgress());
        sensitivity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int moved = sensitivity.getProgress();
        assertTrue(moved > 20);
        assertEquals(1f + moved / 100f, PlayerPreferences.create(settings).getSensitivity(0f), 0.001f);
        SeekBar time = settings.findViewById(R.id.timeSeekBar);
        assertEquals(1500, time.getProgress());
        assertEquals("2.0 sec", ((TextView) settings.findViewById(R.id.timeLabel)).getText().toString());
        time.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(time.getProgress() < 1500);
        assertEquals(time.getProgress() + 500, PlayerPreferences.create(settings).getProgressTime(0));

        SyvonexVrSettingsActivity again = (SyvonexVrSettingsActivity) StartApp.show(Robolectric.buildActivity(SyvonexVrSettingsActivity.class, next));
        assertEquals(String.valueOf(moved), ((TextView) again.findViewById(R.id.sensitivityLabel)).getText().toString());
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no " + title + " in " + StartApp.texts(list));
    }
}
