package com.syvonex.player.ui.event;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.syvonex.player.StartApp;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.walkthrough.HintLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's hints, from a card tap in the main screen, on src/test/resources/hints/hints.json:
 * Kim is a member; the cup final has no tags yet, the friendly has a public and a private one. The hints are shown in landscape,
 * on the controls (which hide themselves while playing, so a tap on the video shows them first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HintsTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/hints/hints.json");
    private NavigationActivity main;

    /**
     * No hint in portrait. In landscape the friendly (it has a tag) shows the clip hint; once
     * tapped it is not shown on the next open. The cup final (no tags) then shows the add-tag hint;
     * a tap on the add-tag control hides it, and the next open shows none.
     */
    @Test
    public void theClipAndAddTagHintsShowOnceEachInLandscape() throws Exception {
        main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        assertNull(hint(StartApp.play(main, "Riverside cup final", "+port")));

        EventActivity player = StartApp.play(main, "Riverside friendly", "+land");
        HintLayout hint = hint(player);
        assertNotNull("no hint in " + StartApp.texts(player.getWindow().getDecorView()), hint);
        assertEquals(player.getString(R.string.walkthrough_clip_title_pano), hint.getHint().getText().toString());
        hint.performClick();
        idle(500);
        assertFalse(hint.isShown());
        assertNull(hint(StartApp.play(main, "Riverside friendly", "+land")));

        player = StartApp.play(main, "Riverside cup final", "+land");
        hint = hint(player);
        assertNotNull("no hint in " + StartApp.texts(player.getWindow().getDecorView()), hint);
        assertEquals(player.getString(R.string.walkthrough_add_tag_title_pano), hint.getHint().getText().toString());
        controls(player).getView(PlayerControls.ControlType.ADD_TAG).performClick();
        idle(500);
        assertFalse(hint.isShown());
        assertTrue(player.findViewById(R.id.tag_types).isShown());
        assertNull(hint(StartApp.play(main, "Riverside cup final", "+land")));
    }

    /** The hint shown on the controls, once a tap on the video has shown them; null when none is shown. */
    private static HintLayout hint(EventActivity player) {
        if (!controls(player).getView(PlayerControls.ControlType.CONTROLS).isShown()) {
            player.findViewById(R.id.player_view).performClick();
            idle(500);
        }
        assertTrue(controls(player).getView(PlayerControls.ControlType.CONTROLS).isShown());
        return shownHint(player.getWindow().getDecorView());
    }

    private static HintLayout shownHint(View view) {
        if (view instanceof HintLayout) return view.isShown() ? (HintLayout) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HintLayout found = shownHint(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static PlayerControls controls(EventActivity player) {
        return StartApp.fragment(player, PlayerFragment.class).getView().findViewById(R.id.player_controls);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
