/*
 * One Robolectric test opens three popups anchored to a 300-pixel-wide EditText and checks where
 * each one puts its header. A PopupMenuWindow with a title and a TeamSuggestionPopup with a
 * new-team row come first, then a bare ListPopupWindow set to HEADER_POSITION_BELOW. After each
 * show, the shown helper idles the main looper and takes the popup window shown last, which must
 * be showing with exactly two children. The test then checks which child is the header and that
 * the ListView holds the adapter passed in.
 */
package com.syvonex.player.ui.createEvent.custom.popup_menu;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.ui.createEvent.custom.popup_menu.list_popup_window.ListPopupWindow;
import com.syvonex.player.ui.createEvent.custom.popup_menu.teams.TeamLogoAdapter;
import com.syvonex.player.ui.createEvent.custom.popup_menu.teams.TeamSuggestionPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The create-event popups' header: the title of a PopupMenuWindow and the "create new team" row
 * of a TeamSuggestionPopup sit above the list (header position 0, the default); position 1 puts
 * the header below it.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupHeaderTest {

    @Test
    public void headerIsShownAboveOrBelowTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        EditText anchor = new EditText(activity);
        // A fixed width of 300 gives the anchor a real measured width, later passed as the
        // suggestion popup's width.
        root.addView(anchor, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling lets layout run so anchor.getWidth() is no longer zero.
        shadowOf(Looper.getMainLooper()).idle();

        PermissionAdapter permissions = new PermissionAdapter(activity, Arrays.asList(Permission.ALL, Permission.CLUB));
        // The title string becomes the header row's item_name text; the item listener does nothing
        // here.
        new PopupMenuWindow(permissions, "Who may watch").show(activity, anchor, (parent, view, position, id) -> { });
        ViewGroup menu = shown();
        assertEquals("Who may watch", ((TextView) menu.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // The ListView at child 1 must hold the very adapter given to the popup.
        assertSame(permissions, ((ListView) menu.getChildAt(1)).getAdapter());

        // A one-element array lets the click lambda record that the new-team listener ran.
        boolean[] newTeam = {false};
        TeamLogoAdapter teams = new TeamLogoAdapter(activity, Arrays.asList(new Team("t1", "Riverside U19", null, "c1")));
        TeamSuggestionPopup suggestions = new TeamSuggestionPopup(teams, anchor.getWidth(), R.string.create_event_create_new_team);
        suggestions.show(activity, anchor, (parent, view, position, id) -> { }, v -> newTeam[0] = true);
        // After showAtPosition(1) the assertions below still expect the new-team row as child 0
        // and the list as child 1.
        suggestions.showAtPosition(1);
        ViewGroup suggested = shown();
        View header = suggested.getChildAt(0);
        assertEquals(activity.getString(R.string.create_event_create_new_team), ((TextView) header.findViewById(R.id.team_name)).getText().toString());
        assertSame(teams, ((ListView) suggested.getChildAt(1)).getAdapter());
        // A click on the header row calls the second listener given to show, not the item
        // listener.
        header.performClick();
        assertTrue(newTeam[0]);

        ListPopupWindow below = new ListPopupWindow(activity);
        TextView footer = new TextView(activity);
        below.setHeaderView(footer);
        // With HEADER_POSITION_BELOW the ListView comes first and the header view second, the
        // reverse of the default.
        below.setHeaderPosition(ListPopupWindow.HEADER_POSITION_BELOW);
        below.setAnchorView(anchor);
        below.setAdapter(permissions);
        below.show();
        ViewGroup content = shown();
        assertTrue(content.getChildAt(0) instanceof ListView);
        // The header view is the same object that was set, not a copy.
        assertSame(footer, content.getChildAt(1));
    }

    /** The content of the popup window shown last, laid out: header and list in a vertical LinearLayout. */
    private static ViewGroup shown() {
        // Idling first runs any work the show posted, so the latest popup is fully shown.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        // Exactly two children are expected, the header and the list; any other count fails here.
        assertEquals(2, content.getChildCount());
        return content;
    }
}
