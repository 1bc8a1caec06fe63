package com.syvonex.player.ui.event;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.walkthrough.HintLayout;

import clubserver.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
 * The player's hints (J38), from a card tap in the main screen, on src/test/resources/hints/hints.json:
 * Kim is a member; the cup final has no tags yet, the friendly has a public and a private one. The hints are shown in landscape,
 * on the controls (which hide themselves while playing, so a tap on the video shows them first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HintsTest {

    private ClubServer server;
    private NavigationActivity main;

    @Before
    public void serve() throws Exception {
        server = StartApp.serve("src/test/resources/hints/hints.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * J38: no hint in portrait. In landscape the friendly (it has a tag) shows the clip hint; once
     * tapped it is not shown on the next open. The cup final (no tags) then shows the add-tag hint;
     * a tap on the add-tag control hides it, and the next open shows none.
     */
    @Test
    public void theClipAndAddTagHintsShowOnceEachInLandscape() throws Exception {
        main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        assertNull(hint(open("Riverside cup final", "+port")));

        EventActivity player = open("Riverside friendly", "+land");
        HintLayout hint = hint(player);
        assertNotNull("no hint in " + StartApp.texts(player.getWindow().getDecorView()), hint);
        assertEquals(player.getString(R.string.walkthrough_clip_title_pano), hint.getHint().getText().toString());
        hint.performClick();
        idle(500);
        assertFalse(hint.isShown());
        assertNull(hint(open("Riverside friendly", "+land")));

        player = open("Riverside cup final", "+land");
        hint = hint(player);
        assertNotNull("no hint in " + StartApp.texts(player.getWindow().getDecorView()), hint);
        assertEquals(player.getString(R.string.walkthrough_add_tag_title_pano), hint.getHint().getText().toString());
        controls(player).getView(PlayerControls.ControlType.ADD_TAG).performClick();
        idle(500);
        assertFalse(hint.isShown());
        assertTrue(player.findViewById(R.id.tag_types).isShown());
        assertNull(hint(open("Riverside cup final", "+land")));
    }

    /** The event's card tapped in the main screen, the player shown in the orientation. */
    private EventActivity open(String eventName, String orientation) throws Exception {
        View card = StartApp.card(main.getWindow().getDecorView(), eventName);
        assertNotNull("no card " + eventName, card);
        card.performClick();
        Intent intent = StartApp.settle(main);
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        RuntimeEnvironment.setQualifiers(orientation);
        EventActivity player = (EventActivity) StartApp.show(Robolectric.buildActivity(EventActivity.class, intent));
        StartApp.settle(player);
        return player;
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
