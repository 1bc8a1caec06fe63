/*
 * Tests search from the main screen. openSearch signs in, triggers the toolbar's search item and
 * builds SearchActivity from the intent that starts. The tests then type into the SearchView's
 * text box and read event cards from the live and videos pages. Pages come from
 * SearchPagerAdapter.getFragmentAt, and they must be EventsListFragment instances for the list
 * helpers to read them. The club test instead reads the user_clubs list inside the first page
 * before any query is made.
 */
package com.syvonex.player.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.feed.EventsListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Search from the main screen's menu (SearchActivity → GeneralSearchFragment → SearchPagerAdapter
 * tabs: live / videos from EventsPresenter3 on events/?q=, the user's clubs before a query) on the
 * club server stand-in with src/test/resources/search/search-data.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * Pager indexes, with live first and videos second; they are passed to getFragmentAt and to
     * TabLayout.getTabAt alike.
     */
    private static final int LIVE = 0, VIDEOS = 1;

    /**
     * The rule serves the search data for each test, and each test signs in through the app
     * against it.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/search/search-data.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    /** Sam searches "riverside": each tab lists its matching event; tapping the video opens it with the word. */
    @Test
    public void searchListsTheMatchingEventsAndATapOpensOne() throws Exception {
        Activity search = openSearch("fan@riverside.test", "fan-pass");

        type(search, "riverside");
        // After typing, the editor receives the search action, as when the keyboard's search key
        // is pressed.
        searchBox(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle(search);

        // Each tab holds only its own kind of match: the league game on live and the cup final on
        // videos.
        assertEquals(Arrays.asList("Riverside league game"), eventNames(search, LIVE));
        assertEquals(Arrays.asList("Riverside cup final"), eventNames(search, VIDEOS));

        TabLayout tabs = search.findViewById(R.id.tab_layout);
        // The videos tab is selected before the tap, and the screen is settled, so its card is on
        // the current page.
        tabs.getTabAt(VIDEOS).select();
        StartApp.settle(search);
        card(search, VIDEOS, "Riverside cup final").performClick();
        // The intent the tap starts is what settle returns, and it is checked below.
        Intent next = StartApp.settle(search);

        assertNotNull(next);
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        // The search word travels with the event under extra_search_word.
        assertEquals("riverside", next.getStringExtra("extra_search_word"));
        assertEquals("Riverside cup final", ((Event) next.getParcelableExtra("event")).getName());
    }

    /**
     * Kim is in no club, so search opens on the event tabs with the empty query: all events she
     * may see. A word nothing matches leaves each tab its empty row; clearing it lists all again.
     */
    @Test
    public void emptyQueryListsAllEventsAndNoMatchShowsTheEmptyRow() throws Exception {
        Activity search = openSearch("kim@riverside.test", "kim-pass");

        // Before any query, Kim's tabs list every event she may see.
        assertTrue(eventNames(search, LIVE).contains("Riverside league game"));
        assertTrue(eventNames(search, VIDEOS).containsAll(Arrays.asList("Riverside cup final", "Hilltop derby")));

        type(search, "volleyball");
        searchBox(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle(search);
        // A word nothing matches leaves no event cards, yet each list keeps one child holding the
        // text_message view.
        for (int page : new int[]{LIVE, VIDEOS}) {
            assertEquals(new ArrayList<String>(), eventNames(search, page));
            assertNotNull(list(search, page).getChildAt(0).findViewById(R.id.text_message));
        }

        // Clearing the text with no search action lists all events again.
        type(search, "");
        assertTrue(eventNames(search, VIDEOS).containsAll(Arrays.asList("Riverside cup final", "Hilltop derby")));
    }

    /** Before a query Sam's clubs are listed; choosing one searches its events. */
    @Test
    public void choosingOneOfMyClubsSearchesItsEvents() throws Exception {
        Activity search = openSearch("fan@riverside.test", "fan-pass");
        // The user_clubs list sits inside the first page's view while no query is typed.
        RecyclerView clubs = page(search, LIVE).getView().findViewById(R.id.user_clubs);
        List<String> names = new ArrayList<>();
        View hilltop = null;
        // One pass collects the club names and keeps Hilltop's move_layout view, the part of the
        // row that gets clicked.
        for (int i = 0; i < clubs.getChildCount(); i++) {
            String name = ((TextView) clubs.getChildAt(i).findViewById(R.id.club_name)).getText().toString();
            names.add(name);
            if (name.equals("Hilltop United")) hilltop = clubs.getChildAt(i).findViewById(R.id.move_layout);
        }
        assertEquals(Arrays.asList("FC Riverside", "Hilltop United"), names);

        hilltop.performClick();
        StartApp.settle(search);

        // Choosing a club puts its name into the search box and searches it: a derby on videos and
        // nothing live.
        assertEquals("Hilltop United", searchBox(search).getText().toString());
        assertEquals(Arrays.asList("Hilltop derby"), eventNames(search, VIDEOS));
        assertEquals(new ArrayList<String>(), eventNames(search, LIVE));
    }

    /** Signed in, the app opens the main screen; the user taps its search menu item. */
    private Activity openSearch(String email, String password) throws Exception {
        // mainScreen returns a controller; get gives the activity whose toolbar menu is used.
        Activity main = StartApp.mainScreen(email, password).get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        // Triggering the search item starts SearchActivity, and settle returns the intent that
        // started it.
        Intent next = StartApp.settle(main);

        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        Activity search = StartApp.show(Robolectric.buildActivity(SearchActivity.class, next));
        StartApp.settle(search);
        return search;
    }

    private static EditText searchBox(Activity search) {
        // The text field is found inside the menu item's SearchView by appcompat's search_src_text
        // id.
        SearchView view = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        return view.findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }

    private static void type(Activity search, String text) throws Exception {
        searchBox(search).setText(text);
        // Settling after each edit lets any reaction to the typed text run before the next check.
        StartApp.settle(search);
    }

    private static android.support.v4.app.Fragment page(Activity search, int index) {
        // Fragments are taken from the adapter by pager index, not looked up by tag.
        return ((SearchPagerAdapter) ((ViewPager) search.findViewById(R.id.view_pager)).getAdapter()).getFragmentAt(index);
    }

    private static RecyclerView list(Activity search, int index) {
        android.support.v4.app.Fragment page = page(search, index);
        // Asserting the page type makes a wrong index fail as an assertion before the list is
        // looked up.
        assertTrue(page instanceof EventsListFragment);
        return page.getView().findViewById(R.id.list);
    }

    /** The names on the event cards a tab shows. */
    private static List<String> eventNames(Activity search, int index) {
        RecyclerView list = list(search, index);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.event_name);
            // Rows without an event_name view, such as the empty row, are skipped, so no result
            // gives an empty list.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first card with exactly this name on the given tab, or throws AssertionError
     * when none is laid out.
     */
    private static View card(Activity search, int index, String eventName) {
        RecyclerView list = list(search, index);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.event_name);
            if (name != null && name.getText().toString().equals(eventName)) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + eventName);
    }
}
