/*
 * Drives the app under Robolectric through sign-in, the main screen, search and its clubs tab,
 * then checks the club list against the test server's JSON API. openClubsTab seeds a last-known
 * GPS fix, signs Sam in over the server, stores his token, waits for the settings, then walks
 * splash, navigation and search and grants fine location when asked. Each test acts on list rows
 * found by their club_name text and compares the screen with what status reads from users/me. The
 * token field is set only by openClubsTab, so status works only after it has run.
 */
package com.syvonex.player.ui.clubs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.SearchActivity;
import com.syvonex.player.ui.search.SearchPagerAdapter;
import com.syvonex.player.ui.splash.SplashActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search's clubs tab (SearchActivity tab 2 → ClubsListFragment) lists the clubs near Sam, who
 * is in no club, from the location the phone knows and the app's nearest-clubs distance; join and
 * leave. Club server stand-in with src/test/resources/clubs/clubs-data.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindClubsTest {

    /**
     * Tab index used both to select the tab and to fetch the page from SearchPagerAdapter, so both
     * lookups must agree on the clubs tab's position.
     */
    private static final int CLUBS = 2;

    /**
     * As a JUnit rule, the server is set up for each test from the given data file; its apiUrl is
     * where sign-in and API calls go.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/clubs/clubs-data.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    /**
     * Sam's access token, written by openClubsTab and read by status for users/me.
     */
    private String token;

    /**
     * The nearby clubs are listed; a join to the closed one waits, pending on the server and on
     * screen; the open one takes Sam at once, and he leaves it after confirming.
     */
    @Test
    public void nearbyClubsAreListedAndSamJoinsAndLeaves() throws Exception {
        Activity search = openClubsTab();
        RecyclerView list = list(search);

        // names reads only attached rows, so this compares the visible list in its on-screen
        // order.
        assertEquals(Arrays.asList("FC Riverside", "Spree Kickers"), names(list));
        assertEquals(View.VISIBLE, search.findViewById(R.id.suggested_clubs_label).getVisibility());

        row(list, "FC Riverside").findViewById(R.id.join_club).performClick();
        // Settling lets the join request and the row's refresh finish before the server and the
        // screen are checked.
        StartApp.settle(search);
        assertEquals("pending", status("c1"));
        assertEquals(View.VISIBLE, row(list, "FC Riverside").findViewById(R.id.pending_label).getVisibility());

        row(list, "Spree Kickers").findViewById(R.id.join_club).performClick();
        StartApp.settle(search);
        assertEquals("joined", status("c2"));
        // Leave opens a confirmation dialog; only its positive button sends the leave.
        row(list, "Spree Kickers").findViewById(R.id.leave_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle(search);

        // After leaving, c2 is gone from users/me's clubs, which status reports as null.
        assertNull(status("c2"));
        assertEquals(View.VISIBLE, row(list, "Spree Kickers").findViewById(R.id.join_club).getVisibility());
    }

    /**
     * A closed club's join waits for its admin: pending on the server and on screen until Alex
     * approves, joined after a reload. A leave cancelled at the dialog sends nothing.
     */
    @Test
    public void joinStaysPendingUntilApprovedAndACancelledLeaveSendsNothing() throws Exception {
        Activity search = openClubsTab();
        RecyclerView list = list(search);

        row(list, "FC Riverside").findViewById(R.id.join_club).performClick();
        StartApp.settle(search);
        // The coach signs in separately so the approval is made outside the app, leaving Sam's
        // screen unaware of it.
        String coach = StartApp.signIn(server.apiUrl(), "coach@riverside.test", "coach-pass");
        // Asks for pending requests of user u2 to club c1; the first one in data is the one
        // approved.
        JSONArray requests = StartApp.api("GET", "clubs/c1/request?userId=u2&status=pending", coach, null).getJSONArray("data");
        StartApp.api("POST", "clubs/c1/request/" + requests.getJSONObject(0).getString("id") + "/approve", coach, null);
        // The app has not reloaded yet, so the row still shows pending although the server has
        // approved.
        assertEquals(View.VISIBLE, row(list, "FC Riverside").findViewById(R.id.pending_label).getVisibility());

        // Pull-to-refresh on the clubs page's swipeContainer makes the list reload from the
        // server.
        StartApp.pullToRefresh(page(search).getView().findViewById(R.id.swipeContainer));
        StartApp.settle(search);
        assertEquals("joined", status("c1"));
        // This time the dialog is cancelled with its negative button, so no leave should reach the
        // server.
        row(list, "FC Riverside").findViewById(R.id.leave_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartApp.settle(search);

        assertEquals("joined", status("c1"));
        assertEquals(View.VISIBLE, row(list, "FC Riverside").findViewById(R.id.leave_action).getVisibility());
    }

    /** A search lists its first page of clubs; scrolling down loads the next. */
    @Test
    public void searchPagesThroughTheClubs() throws Exception {
        Activity search = openClubsTab();
        SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // False sets the query text without submitting it; the settle that follows lets the list
        // reload for it.
        box.setQuery("Valley", false);
        StartApp.settle(search);
        RecyclerView list = list(search);
        int firstPage = list.getAdapter().getItemCount();
        // While a query is active the suggested-clubs label is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.suggested_clubs_label).getVisibility());

        // Scrolling by 10000 pixels twice, settling each time, lets the list reach its end and
        // load the next page before counting.
        list.scrollBy(0, 10000);
        StartApp.settle(search);
        list.scrollBy(0, 10000);
        StartApp.settle(search);
        // The next page adds exactly one club, so the count grows by one and the new name is among
        // the rows.
        assertEquals(firstPage + 1, list.getAdapter().getItemCount());
        assertTrue(names(list).contains("Valley Club 11"));
    }

    /**
     * The phone knows where Sam is; signed in, the app opens the main screen; he taps search, then
     * the clubs tab, and allows the app the location when it asks.
     */
    private Activity openClubsTab() throws Exception {
        // Gives the shadow location manager an enabled GPS provider with a last-known fix whose
        // time is now and accuracy is 10 metres.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        here.setAccuracy(10f);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ServiceLocator component = app.getComponent();
        token = StartApp.signIn(server.apiUrl(), "fan@riverside.test", "fan-pass");
        // Stored in the app's auth storage so the app's own calls run as Sam.
        component.getAuthStorage().setAccessToken(token);
        PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
        // What the app did when Sam signed in (LoginPresenter): it loaded the app's settings.
        app.setUpDependencies();
        // Polls until the loaded settings give a nearest-clubs distance of 50; opening the tab
        // earlier could query before that value is in place.
        StartApp.waitFor(() -> component.getSettings().getNearestClubsDistance() == 50);
        // settle returns the intent the splash started; Robolectric only records it, so the next
        // activity is built from it by hand.
        Intent next = StartApp.settle(StartApp.show(Robolectric.buildActivity(SplashActivity.class, StartApp.launcher())));
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        Activity main = StartApp.show(Robolectric.buildActivity(NavigationActivity.class, next));
        StartApp.settle(main);

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        // Tapping search in the toolbar menu starts SearchActivity, whose intent is returned and
        // launched as above.
        next = StartApp.settle(main);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        Activity search = StartApp.show(Robolectric.buildActivity(SearchActivity.class, next));
        StartApp.settle(search);
        ((TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(CLUBS).select();
        StartApp.settle(search);
        // The shadow records the permission request; its first entry must be fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Granting in the shadow app alone does not call back, so the activity's result handler is
        // invoked directly with PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        StartApp.settle(search);
        return search;
    }

    private static android.support.v4.app.Fragment page(Activity search) {
        return ((SearchPagerAdapter) ((ViewPager) search.findViewById(R.id.view_pager)).getAdapter()).getFragmentAt(CLUBS);
    }

    private static RecyclerView list(Activity search) {
        // The list lives in the clubs page fragment's view, so this needs that page to have been
        // created and shown.
        return page(search).getView().findViewById(R.id.list);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only children currently attached to the RecyclerView are read; rows scrolled off screen
        // are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.club_name);
            // Children without a club_name view are skipped.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String club) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.club_name);
            // Returns the first attached row whose club_name text equals the club exactly.
            if (name != null && club.equals(name.getText().toString())) return list.getChildAt(i);
        }
        // Failing here names the visible clubs to show what the list held instead.
        throw new AssertionError("no row for " + club + " in " + names(list));
    }

    /** Sam's status in a club as the server tells him (users/me), null when he is not in it. */
    private String status(String clubId) throws Exception {
        // The clubs array sits under data.attributes in the users/me response.
        JSONArray clubs = StartApp.api("GET", "users/me", token, null).getJSONObject("data")
                .getJSONObject("attributes").getJSONArray("clubs");
        for (int i = 0; i < clubs.length(); i++) {
            // The first entry with a matching id gives its status string.
            if (clubs.getJSONObject(i).getString("id").equals(clubId)) return clubs.getJSONObject(i).getString("status");
        }
        // Null means the club is not among Sam's clubs on the server.
        return null;
    }

}
