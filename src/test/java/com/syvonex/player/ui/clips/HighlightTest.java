package com.syvonex.player.ui.clips;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.event.HighlightScreenView;
import com.syvonex.player.ui.event.PlayerFragment;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.highlight.clip.HighlightActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Highlights: made of clips chosen in My area's clips tab, and published / unpublished from a
 * highlight's menu, on the club server stand-in with src/test/resources/clips/highlight.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighlightTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/clips/highlight.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    /**
     * The clips tab's "Create a highlight from your clips" opens the choice of Robin's ready clips
     * (the corner still being cut and the highlight are not offered); Robin taps his goal, then the
     * free kick, names the highlight and creates it: the server holds it, made of those clips.
     */
    @Test
    public void aHighlightFromChosenClipsIsMadeOfThoseClips() throws Exception {
        Activity main = clipsTab();
        StartApp.waitFor(() -> main.findViewById(R.id.start_now) != null);
        main.findViewById(R.id.start_now).performClick();
        Intent opened = StartApp.settle(main);
        assertEquals(HighlightActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = StartApp.show(Robolectric.buildActivity(HighlightActivity.class, opened));
        StartApp.settle(screen);
        View clips = screen.findViewById(R.id.clips);
        StartApp.waitFor(() -> names(clips).size() == 2);
        List<String> offered = names(clips);
        Collections.sort(offered);
        assertEquals(Arrays.asList("Free kick", "Robin's goal"), offered);

        StartApp.card(clips, "Robin's goal").performClick();
        StartApp.card(clips, "Free kick").performClick();
        ((EditText) screen.findViewById(R.id.highlight_name)).setText("Robin's best");
        screen.findViewById(R.id.create_highlight).performClick();
        StartApp.waitFor(screen::isFinishing);
        assertTrue(StartApp.toasts().contains(app.getString(R.string.message_creating_your_highlight)));
        JSONArray made = StartApp.api("GET", "users/me/cutclips?clipType=highlightFromClips", StartApp.token(), null).getJSONArray("data");
        assertEquals(1, made.length());
        JSONObject highlight = made.getJSONObject(0).getJSONObject("attributes");
        assertEquals("Robin's best", highlight.getString("name"));
        assertEquals("[\"k1\",\"k3\"]", highlight.getJSONObject("target").getJSONArray("clips").toString());
    }

    /**
     * The highlight's menu publishes it on its event; after the list's reload the menu offers to
     * unpublish it, which takes it off again.
     */
    @Test
    public void aHighlightIsPublishedAndUnpublishedFromItsMenu() throws Exception {
        Activity main = clipsTab();
        StartApp.tap(menu(main), R.string.feed_event_pop_up_menu_publish_highlight);
        StartApp.waitFor(() -> published("k4"));
        StartApp.settle(main);
        ListView menu = menu(main);
        assertTrue(StartApp.titles(menu).toString(), StartApp.titles(menu).contains(app.getString(R.string.feed_event_pop_up_menu_unpublish_highlight)));
        StartApp.tap(menu, R.string.feed_event_pop_up_menu_unpublish_highlight);
        StartApp.waitFor(() -> !published("k4"));
    }

    /**
     * In the player of Robin's demo match (landscape, HD) the "Create highlight" control shows and opens the
     * highlight screen: a blank name is refused with nothing sent; named, the server makes the highlight of
     * the game's tags.
     */
    @Test
    public void aHighlightOfTheGamesTagsIsMadeFromThePlayer() throws Exception {
        Activity main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        StartApp.publicTab(main, 2);
        EventActivity player = StartApp.play(main, "Demo match", "+land");
        PlayerControls controls = StartApp.fragment(player, PlayerFragment.class).getView().findViewById(R.id.player_controls);
        View create = controls.getView(PlayerControls.ControlType.CREATE_HIGHLIGHT_BUTTON);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        StartApp.settle(player);
        HighlightScreenView screen = screen(player.getWindow().getDecorView());
        assertNotNull(screen);
        assertEquals(View.VISIBLE, screen.getVisibility());

        screen.findViewById(R.id.create_button).performClick();
        assertEquals(app.getString(R.string.highlight_clip_title_error_message),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.name_input_layout)).getError()));
        assertEquals(1, highlights().length());

        Thread.sleep(400); // the screen takes one tap per 300 ms of the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ((EditText) screen.findViewById(R.id.name_input)).setText("Cup final goals");
        screen.findViewById(R.id.create_button).performClick();
        StartApp.waitFor(() -> StartApp.toasts().contains(app.getString(R.string.message_creating_your_highlight)));
        assertEquals(View.GONE, screen.getVisibility());
        JSONObject made = highlights().getJSONObject(0).getJSONObject("attributes");
        assertEquals("Cup final goals", made.getString("name"));
        assertEquals("d1", made.getString("targetId"));
        assertEquals("[\"g2\"]", made.getJSONObject("target").getJSONArray("tags").toString());
    }

    /** Robin's highlights of tags on the club server, newest first. */
    private JSONArray highlights() throws Exception {
        return StartApp.api("GET", "users/me/cutclips?clipType=highlight", StartApp.token(), null).getJSONArray("data");
    }

    private static HighlightScreenView screen(View view) {
        if (view instanceof HighlightScreenView) return (HighlightScreenView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HighlightScreenView found = screen(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Robin, signed in before, opens the app and taps My area; its first tab is the clips tab. */
    private static Activity clipsTab() throws Exception {
        Activity main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        return main;
    }

    private boolean published(String clip) {
        try {
            return StartApp.api("GET", "users/me/cutclips/" + clip, StartApp.token(), null).getJSONObject("attributes").getBoolean("isPublish");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The "Match highlight" card's more icon, tapped: the menu it opens. */
    private ListView menu(Activity main) throws Exception {
        try {
            StartApp.waitFor(() -> StartApp.card(main.getWindow().getDecorView(), "Match highlight") != null);
        } catch (AssertionError e) {
            throw new AssertionError(names(main.getWindow().getDecorView()) + " " + StartApp.toasts(), e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        StartApp.card(main.getWindow().getDecorView(), "Match highlight").findViewById(R.id.more_option_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return StartApp.popupMenu();
    }

    /** The names on the shown clip cards under the view. */
    private static List<String> names(View view) {
        List<String> names = new ArrayList<>();
        if (view.getId() == R.id.root_card_view && view.isShown()) {
            TextView name = view.findViewById(R.id.event_name);
            if (name != null) names.add(name.getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) names.addAll(names(((ViewGroup) view).getChildAt(i)));
        }
        return names;
    }

    /** The shown clip card (R.id.root_card_view) with that name, or null. */}
