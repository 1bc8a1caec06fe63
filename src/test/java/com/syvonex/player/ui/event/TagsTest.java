package com.syvonex.player.ui.event;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.view.SeekBarWithTags;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tags of the player, from a card tap in the main screen, the
 * player in landscape. Ada runs FC Riverside, Ben is a member; the cup final has Ada's public goal
 * tag at 0:12 and Ben's private foul tag at 0:20; Dana's demo match keeps its tags on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagsTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/tags/tags-data.json");
    private NavigationActivity main;

    /** The admin sees the event's tags, a tap seeks to one, a picked tag type adds a public tag, and the tag's menu deletes it. */
    @Test
    public void adminSeesAddsAndDeletesTags() throws Exception {
        EventActivity player = open("ada@riverside.test", "ada-pass", "Riverside cup final");
        SeekBarWithTags bar = controls(player).getSeekBarWithTags();
        StartApp.waitFor(() -> types(bar).equals(Collections.singletonList("soccer_goal")));

        tagView(bar, "soccer_goal").performClick();
        assertEquals(12, StartApp.fragment(player, PlayerFragment.class).getProcessor().getPlaybackPosition() / 1000);

        View addTag = controls(player).getView(PlayerControls.ControlType.ADD_TAG);
        assertEquals(View.VISIBLE, addTag.getVisibility());
        addTag.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(player.findViewById(R.id.tag_types), "Header").performClick();
        StartApp.waitFor(() -> types(bar).size() == 2);
        JSONObject added = serverTag("soccer_header");
        assertEquals("public", added.getString("permission"));
        assertEquals(12, added.getInt("time") / 1000);

        tagView(bar, "soccer_header").performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete_tag, 0);
        StartApp.waitFor(() -> types(bar).equals(Collections.singletonList("soccer_goal")));
        assertNull(serverTag("soccer_header"));
    }

    /** The tag's editor saves a new range of the tag (PATCH). */
    @Test
    public void editingATagSavesItsRange() throws Exception {
        EventActivity player = open("ada@riverside.test", "ada-pass", "Riverside cup final");
        SeekBarWithTags bar = controls(player).getSeekBarWithTags();
        StartApp.waitFor(() -> types(bar).contains("soccer_goal"));

        edit(player, bar, "soccer_goal");
        assertEquals("Goal", ((TextView) player.findViewById(R.id.header_tag_name)).getText().toString());
        StartApp.drag(player.findViewById(R.id.left_thumb), -2000);
        player.findViewById(R.id.edit_tag_apply_button).performClick();
        StartApp.waitFor(() -> serverTag("soccer_goal").optInt("startTime") == 12000);
        assertNull(player.findViewById(R.id.edit_tag_apply_button));
    }

    /** On a demo event: its tags stay on the phone, and the editor's cut icon cuts a cloud clip of the tag's range of the HD stream. */
    @Test
    public void aDemoEventsTagIsLocalAndCutsAClip() throws Exception {
        main = StartApp.mainScreen("dana@riverside.test", "dana-pass").get();
        StartApp.publicTab(main, 2);
        EventActivity player = StartApp.play(main, "Demo match", "+land");
        SeekBarWithTags bar = controls(player).getSeekBarWithTags();
        controls(player).getView(PlayerControls.ControlType.FORWARD_30).performClick();
        controls(player).getView(PlayerControls.ControlType.ADD_TAG).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(player.findViewById(R.id.tag_types), "Goal").performClick();
        StartApp.waitFor(() -> types(bar).equals(Collections.singletonList("soccer_goal")));
        assertEquals(0, StartApp.api("GET", "events/d1/tags", StartApp.token(), null).getJSONArray("data").length());

        edit(player, bar, "soccer_goal");
        player.findViewById(R.id.edit_tag_menu_cut_clip).performClick();
        StartApp.waitFor(() -> player.findViewById(R.id.edit_tag_execution_progress).getVisibility() == View.VISIBLE);
        JSONObject clip = StartApp.api("GET", "users/me/cutclips", StartApp.token(), null).getJSONArray("data").getJSONObject(0).getJSONObject("attributes");
        assertEquals("d1", clip.getString("targetId"));
        assertEquals(20000, clip.getJSONObject("duration").getInt("endTime") - clip.getJSONObject("duration").getInt("startTime"));
    }

    /** A member sees his private tag besides the public one, and a tag he adds is private. */
    @Test
    public void aMembersTagsArePrivate() throws Exception {
        EventActivity player = open("ben@riverside.test", "ben-pass", "Riverside cup final");
        SeekBarWithTags bar = controls(player).getSeekBarWithTags();
        StartApp.waitFor(() -> types(bar).size() == 2);
        assertEquals(Arrays.asList("soccer_foul", "soccer_goal"), sorted(types(bar)));

        controls(player).getView(PlayerControls.ControlType.ADD_TAG).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(player.findViewById(R.id.tag_types), "Save").performClick();
        StartApp.waitFor(() -> types(bar).size() == 3);
        assertEquals("private", serverTag("soccer_save").getString("permission"));
    }

    // helpers

    /** Signed in, the main screen's card of the event tapped, the player shown in landscape. */
    private EventActivity open(String email, String password, String eventName) throws Exception {
        main = StartApp.mainScreen(email, password).get();
        return StartApp.play(main, eventName, "+land");
    }

    private static PlayerControls controls(EventActivity player) {
        return StartApp.fragment(player, PlayerFragment.class).getView().findViewById(R.id.player_controls);
    }

    /** The type keys of the tags on the seek bar. */
    private static List<String> types(SeekBarWithTags bar) {
        List<String> keys = new ArrayList<>();
        ViewGroup tags = bar.findViewById(R.id.tags);
        for (int i = 0; i < tags.getChildCount(); i++) keys.add(((Tag) tags.getChildAt(i).getTag()).getType().key);
        return keys;
    }

    private static View tagView(SeekBarWithTags bar, String type) {
        ViewGroup tags = bar.findViewById(R.id.tags);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((Tag) tags.getChildAt(i).getTag()).getType().key.equals(type)) return tags.getChildAt(i);
        }
        return null;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no " + title + " in " + StartApp.texts(list));
    }

    /** The tag's menu: Edit tag. */
    private static void edit(EventActivity player, SeekBarWithTags bar, String type) throws Exception {
        tagView(bar, type).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.edit_tag, 0);
        StartApp.settle(player);
    }

    /** The server's tag of the type on the cup final, as the signed-in user sees them, or null. */
    private static JSONObject serverTag(String type) {
        try {
            return find(StartApp.api("GET", "events/e1/tags", StartApp.token(), null).getJSONArray("data"), type);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject find(JSONArray tags, String type) throws Exception {
        for (int i = 0; i < tags.length(); i++) {
            JSONObject attributes = tags.getJSONObject(i).getJSONObject("attributes");
            if (type.equals(attributes.getString("type"))) return attributes;
        }
        return null;
    }

    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}
