/*
 * Checks the main screen's event feeds against a local test server loaded from a JSON file. The
 * tests cover which event names each navigation page and tab shows, opening an event from its
 * card, a demo user's extra page, paging, the empty view and pull-to-refresh. The helpers reach
 * tab fragments through the FeedPagerAdapter of the view pager, so each lookup follows whichever
 * navigation page was clicked last. StartApp.settle runs after every click, scroll or swipe and
 * before anything is read. Card contents are compared as text lists from StartApp.texts, using
 * sublists where only the leading items are fixed.
 */
package com.syvonex.player.ui.feed;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's event feeds on the club server stand-in with src/test/resources/feed/feed-data.json,
 * opened as the app opens it for a returning user: the splash chooses NavigationActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/feed/feed-data.json");
    /**
     * Gives string resources for the expected texts, and gives the app component's label
     * preferences and API helper.
     */
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    /** The sections of my club, the public page and my area show the data's events; a tap opens the event. */
    @Test
    public void feedsShowTheEventsAndATapOpensTheEvent() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();

        // Only the first five texts of tab 0 are fixed in order; the training event only has to
        // appear somewhere later in the list.
        assertEquals(Arrays.asList("Riverside vs Hilltop", "Riverside U19", "Hilltop U19", "Club only", "Watch live"),
                StartApp.texts(section(main, 0).getView()).subList(0, 5));
        assertTrue(StartApp.texts(section(main, 0).getView()).contains("Riverside training"));
        assertEquals(Arrays.asList("Riverside cup final", "Riverside U19", "Hilltop U19"), StartApp.texts(section(main, 1).getView()).subList(0, 3));
        // The score text must be shown somewhere on tab 1.
        assertTrue(StartApp.texts(section(main, 1).getView()).contains("2 : 1"));

        main.findViewById(R.id.action_feed_public).performClick();
        StartApp.settle(main);
        // This user's public page has two tabs; the demo user in the next test gets a third.
        assertEquals(2, pager(main).getAdapter().getCount());
        assertEquals(Arrays.asList("Hilltop derby", "Hilltop U19", "Riverside U19", "Public", "Watch live"), StartApp.texts(section(main, 0).getView()).subList(0, 5));
        assertEquals(Arrays.asList("Hilltop season opener", "Hilltop U19"), StartApp.texts(section(main, 1).getView()).subList(0, 2));

        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        assertEquals("Riverside cup final", StartApp.texts(section(main, 1).getView()).get(0));

        main.findViewById(R.id.action_feed_my_club).performClick();
        StartApp.settle(main);
        card(section(main, 0), "Riverside vs Hilltop").performClick();
        // settle returns the intent that the card click started; it must target EventActivity.
        Intent opened = StartApp.settle(main);
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        // The event is passed as a parcelable under the key "event"; its id and name must match
        // the tapped card.
        Event event = opened.getParcelableExtra("event");
        assertEquals("e1", event.getUniqueId());
        assertEquals("Riverside vs Hilltop", event.getName());
    }

    /** A demo user's public page has the demo section too, with the personal and the default demo events. */
    @Test
    public void demoUsersSeeTheDemoSection() throws Exception {
        NavigationActivity main = StartApp.mainScreen("dana@riverside.test", "dana-pass").get();
        main.findViewById(R.id.action_feed_public).performClick();
        StartApp.settle(main);

        // A demo user's public pager has three pages, and the last one is titled Demo.
        assertEquals(3, pager(main).getAdapter().getCount());
        assertEquals("Demo", pager(main).getAdapter().getPageTitle(2));
        // The pager moves to the Demo tab and settles before section reads it, so that its
        // fragment exists.
        pager(main).setCurrentItem(2);
        StartApp.settle(main);
        List<String> demos = StartApp.texts(section(main, 2).getView());
        assertTrue(demos.toString(), demos.contains("Your first demo") && demos.contains("Demo match"));
    }

    /** Lee's club has twelve videos: the first page shows ten, scrolling down loads the rest by the next link, and there paging stops. */
    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        NavigationActivity main = StartApp.mainScreen("lee@lakeside.test", "lee-pass").get();
        EventsListFragment videos = section(main, 1);
        // The first load puts ten events into the first section of the Videos tab's adapter.
        assertEquals(10, events(videos));

        // Starts from the top so that each half-height swipe runs from the same position.
        videos.recyclerView.scrollToPosition(0);
        StartApp.settle(main);
        swipeUp(videos.recyclerView);
        StartApp.settle(main);
        // One swipe loads the second page, which brings the total to twelve.
        assertEquals(12, events(videos));
        // After the last page, the saved next link for the MY_TEAM label is null or empty.
        String next = app.getComponent().getEventLabelPrefs().getLabelValue(EventLabel.MY_TEAM);
        assertTrue(next, next == null || next.isEmpty());

        videos.recyclerView.scrollToPosition(0);
        StartApp.settle(main);
        swipeUp(videos.recyclerView);
        StartApp.settle(main);
        // A second swipe with no next link leaves the count at twelve.
        assertEquals(12, events(videos));
    }

    /** Lee has no favourites and nothing downloaded: my area's downloads section shows the empty view. */
    @Test
    public void emptySectionShowsTheEmptyView() throws Exception {
        NavigationActivity main = StartApp.mainScreen("lee@lakeside.test", "lee-pass").get();
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        // Moves to tab 1 of my area, the downloads section, and settles before its fragment is
        // read.
        pager(main).setCurrentItem(1);
        StartApp.settle(main);

        EventsListFragment downloads = section(main, 1);
        assertEquals(View.VISIBLE, downloads.emptyLayout.getVisibility());
        // The fragment's texts are exactly the empty label and its hint, so no card is shown.
        assertEquals(Arrays.asList(app.getString(R.string.favorite_empty_view_label), app.getString(R.string.favorite_empty_view_hint)), StartApp.texts(downloads.getView()));
    }

    /** Another admin deletes a video on the server: its card stays until Kim pulls the Videos list down, then it leaves. */
    @Test
    public void pullToRefreshDropsAnEventDeletedOnTheServer() throws Exception {
        NavigationActivity main = StartApp.mainScreen("kim@riverside.test", "kim-pass").get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        StartApp.settle(main);
        // A second admin signs in against the same API URL the app uses and deletes e3 directly on
        // the server.
        String ron = StartApp.signIn(app.getComponent().getApiHelper().getApiUrl(), "ron@riverside.test", "ron-pass");
        StartApp.api("DELETE", "events/e3", ron, null);
        StartApp.settle(main);
        // After settling, the card is still shown: the deletion alone does not reload the list.
        assertTrue(StartApp.texts(section(main, 1).getView()).contains("Riverside cup final"));

        StartApp.pullToRefresh(section(main, 1).swipeRefreshLayout);
        StartApp.settle(main);
        // The fragment is looked up again after the refresh before its texts are read.
        EventsListFragment videos = section(main, 1);
        assertFalse(StartApp.texts(videos.getView()).toString(), StartApp.texts(videos.getView()).contains("Riverside cup final"));
        // The refresh indicator must be off once the reload is done.
        assertFalse(videos.swipeRefreshLayout.isRefreshing());
    }

    private static int events(EventsListFragment list) {
        // Counts the events in the first section of the adapter, which assumes that the adapter is
        // an EventRecyclerViewAdapter.
        return ((EventRecyclerViewAdapter) list.getFeedAdapter()).getSections().get(0).getEvents().size();
    }

    private static ViewPager pager(NavigationActivity main) {
        return main.findViewById(R.id.view_pager);
    }

    /** The events list of a tab of the page on screen. */
    private static EventsListFragment section(NavigationActivity main, int tab) {
        // getFragmentAt returns the fragment for the tab on the page currently shown; a null
        // result fails the test at once.
        EventsListFragment list = (EventsListFragment) ((FeedPagerAdapter) pager(main).getAdapter()).getFragmentAt(tab);
        assertNotNull(list);
        return list;
    }

    /** The card that shows the event's name. */
    private static View card(EventsListFragment list, String name) {
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            // Only laid-out rows that hold a root_card_view are checked, and the event name must
            // match exactly.
            View card = list.recyclerView.getChildAt(i).findViewById(R.id.root_card_view);
            if (card != null && name.equals(((TextView) card.findViewById(R.id.event_name)).getText().toString())) return card;
        }
        throw new AssertionError("no card " + name + " in " + StartApp.texts(list.getView()));
    }

    /** A finger drags the list up by half its height. */
    private static void swipeUp(View list) {
        // For a list 1000 px high, the finger goes down at y 800 and moves 100 px every 20 ms
        // through 700, 600, 500, 400 and 300. It lifts at 300, which is 0.8 − 0.5 of the height,
        // at 120 ms.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() * 0.1f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - list.getHeight() * 0.5f, 0));
    }

}
