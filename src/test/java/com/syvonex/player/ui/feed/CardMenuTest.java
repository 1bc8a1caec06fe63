/*
 * Drives the menu of a feed card on the app's main screen against a local test server loaded from
 * a JSON data file. Each action is then checked in up to three places: the server's own records,
 * the current user's favourite ids in the Realm store, and the Realm event cache entries labelled
 * as favourites. The screen helpers walk the fragment tree down to the events list for a given
 * navigation page and tab, then poll until the card with the wanted event name is laid out. The
 * token set by signIn before each test lets the state helpers query the server directly, apart
 * from the app's own session.
 */
package com.syvonex.player.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.cache.realm.CachedString;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.ui.main.NavigationActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourite / unfavourite and sharing from a feed card's menu, signed in as Ada (admin of
 * FC Riverside, member of Hilltop United) on the main screen the start opens (my club, my team).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardMenuTest {

    /**
     * The event name used to find the card in every list and to build the expected invite text.
     */
    private static final String FINAL = "Riverside cup final";

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/feed/card-menu-data.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    /**
     * Bearer token for the direct server queries in favouritesOnServer and shares; it is null
     * until signIn has run.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        // Signs in through the server API, apart from the sign-in that mainScreen does through the
        // app, so that the server-side state can be read back without the UI.
        token = StartApp.signIn(server.apiUrl(), "ada@riverside.test", "ada-pass");
    }

    /** Favourite on my team's card; the card is then in my area's favourites, where unfavouriting removes it. */
    @Test
    public void favouriteMovesTheCardIntoMyFavouritesAndUnfavouriteOut() throws Exception {
        NavigationActivity main = StartApp.mainScreen("ada@riverside.test", "ada-pass").get();

        // The final's card is looked up on navigation page 1, tab 1; card waits until it is laid
        // out before its menu opens.
        StartApp.tap(StartApp.menu(card(main, 1, 1, FINAL)), R.string.feed_event_pop_up_menu_add_favorite);
        // Each store waits on its own condition, so the test does not depend on the order in which
        // the server and the Realm user record get updated.
        StartApp.waitFor(() -> favouritesOnServer().contains("e1"));
        StartApp.waitFor(() -> storedFavourites().contains("e1"));
        // The event cache is checked without waiting, only after the stored favourites already
        // hold the id.
        assertTrue(cachedFavourites().contains("e1"));

        // Switching to my area (navigation page 2) builds its fragments; the wait lasts until the
        // list for tab 1 has a view.
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.waitFor(() -> list(main, 2, 1) != null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        // After the second tab of the strip is clicked (child 1 of the strip's first child), the
        // same event is found on page 2, tab 1, and its menu now offers remove instead of add.
        ListView favouriteMenu = StartApp.menu(card(main, 2, 1, FINAL));
        assertTrue(StartApp.titles(favouriteMenu).contains(app.getString(R.string.feed_event_pop_up_menu_remove_favorite)));
        StartApp.tap(favouriteMenu, R.string.feed_event_pop_up_menu_remove_favorite);

        // The card leaving the favourites list is the signal that the removal went through; only
        // then are the server and the stores checked.
        StartApp.waitFor(() -> findCard(list(main, 2, 1), FINAL) == null);
        // An empty server list means that no favourite is left at all, not only that e1 is gone.
        assertTrue(favouritesOnServer().isEmpty());
        StartApp.waitFor(() -> storedFavourites().isEmpty());
        assertFalse(cachedFavourites().contains("e1"));
    }

    /** An admin shares the club's game; no share exists, so one is made, and its link goes out with the invite. */
    @Test
    public void adminSharesTheGameWithAnInviteLink() throws Exception {
        NavigationActivity main = StartApp.mainScreen("ada@riverside.test", "ada-pass").get();

        StartApp.tap(StartApp.menu(card(main, 1, 1, FINAL)), R.string.feed_event_pop_up_menu_share);

        Intent send = sharedIntent(main);
        // Exactly one share for e1 exists on the server after the share tap.
        JSONArray shares = shares("e1");
        assertEquals(1, shares.length());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The invite is the string resource filled with the event name and the two team names; the
        // link follows it after a single space, so the substring after invite.length() + 1
        // characters is the link alone.
        String invite = app.getString(R.string.share_link_invite_for_game, FINAL, "Riverside U19", "Hilltop U19");
        assertTrue(text, text.startsWith(invite + " "));
        Uri link = Uri.parse(text.substring(invite.length() + 1));
        assertEquals("sharing", link.getQueryParameter("action"));
        // The link's shareId must be the id of the one share that the server holds for the event.
        assertEquals(shares.getJSONObject(0).getString("id"), link.getQueryParameter("shareId"));
    }

    /** Share only on the cards of clubs Ada runs; a share another admin made is reused, not made again. */
    @Test
    public void shareIsOfferedOnlyToAdminsAndReusesTheEventsShare() throws Exception {
        // A second admin creates a share for e1 through the API before the app opens; its id is
        // kept so the test can compare against it later.
        String bens = StartApp.api("POST", "shares", StartApp.signIn(server.apiUrl(), "ben@riverside.test", "ben-pass"),
                "{\"target\":\"event\",\"targetId\":\"e1\"}").getJSONObject("data").getString("id");
        NavigationActivity main = StartApp.mainScreen("ada@riverside.test", "ada-pass").get();

        // A card from a club where the user is only a member: its menu has favourite but no share.
        ListView memberMenu = StartApp.menu(card(main, 1, 1, "Hilltop derby"));
        assertFalse(StartApp.titles(memberMenu).contains(app.getString(R.string.feed_event_pop_up_menu_share)));
        assertTrue(StartApp.titles(memberMenu).contains(app.getString(R.string.feed_event_pop_up_menu_add_favorite)));
        // Closes the first card's menu before the next card's menu is opened.
        shadowOf(app).getLatestPopupWindow().dismiss();

        StartApp.tap(StartApp.menu(card(main, 1, 1, FINAL)), R.string.feed_event_pop_up_menu_share);
        String text = sharedIntent(main).getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken after the last space, so this check does not depend on the invite
        // text.
        assertEquals(bens, Uri.parse(text.substring(text.lastIndexOf(' ') + 1)).getQueryParameter("shareId"));
        // Still one share: the existing share was reused and no new one was made.
        assertEquals(1, shares("e1").length());
    }

    // --- the screens

    /** The card showing the named event in the list of the given navigation page and tab, once it is there. */
    private View card(FragmentActivity activity, int navigation, int tab, String name) throws Exception {
        // A one-element array lets the lambda hand back the card it found, because a lambda can
        // only capture effectively final locals; waitFor repeats the lookup until it is non-null.
        View[] card = new View[1];
        StartApp.waitFor(() -> (card[0] = findCard(list(activity, navigation, tab), name)) != null);
        return card[0];
    }

    /** The ACTION_SEND inside the share chooser the screen starts. */
    private Intent sharedIntent(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so a later call sees
        // only activities started after this one.
        StartApp.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The app wraps the ACTION_SEND in a chooser; the inner intent is read from EXTRA_INTENT.
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The list of the EventsListFragment for that navigation page and tab, if it has a view. */
    private static RecyclerView list(FragmentActivity activity, int navigation, int tab) {
        Fragment f = findFeed(activity.getSupportFragmentManager(), navigation, tab);
        // Gives null, not an error, while the fragment is missing or its view is not yet created,
        // so card can keep polling.
        return f == null || f.getView() == null ? null : StartApp.find(f.getView(), RecyclerView.class);
    }

    /**
     * Depth-first search over the manager's fragments. A match must be an EventsListFragment whose
     * arguments hold both the navigation page and the tab index; the -1 defaults keep fragments
     * without those arguments from matching.
     */
    private static Fragment findFeed(FragmentManager fm, int navigation, int tab) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (f instanceof EventsListFragment && f.getArguments() != null
                    && f.getArguments().getInt("extra_feed_navigation", -1) == navigation
                    && f.getArguments().getInt("index", -1) == tab) return f;
            // Descends into child fragments only for fragments that have a host.
            Fragment inner = f.getHost() == null ? null : findFeed(f.getChildFragmentManager(), navigation, tab);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Only the RecyclerView's laid-out children are searched, so a card scrolled out of view is
     * not found. The name must equal the event_name text exactly; contentEquals compares against
     * the CharSequence directly.
     */
    private static View findCard(RecyclerView list, String name) {
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.event_name);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 250 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    // --- the state

    private List<String> storedFavourites() {
        List<String> ids = new ArrayList<>();
        // The default Realm is opened and closed on each call by try-with-resources; the favourite
        // ids come from the current user's info in ClubRealmStore.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (CachedString id : new ClubRealmStore(realm).getCurrentUserInfo().getRealmFavoriteEvents()) ids.add(id.getValue());
        }
        return ids;
    }

    private List<String> cachedFavourites() {
        List<String> ids = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Collects the unique ids of the cached events that carry the FAVORITE label.
            for (EventModel e : new EventCache(realm).queryByLabel(EventLabel.FAVORITE)) ids.add(e.getUniqueId());
        }
        return ids;
    }

    /**
     * Reads data.attributes.favorite.events from the users/me response. Any failure, whether a
     * network error or a missing key, becomes an AssertionError, so callers do not have to handle
     * a checked exception.
     */
    private List<String> favouritesOnServer() {
        try {
            JSONArray ids = StartApp.api("GET", "users/me", token, null).getJSONObject("data").getJSONObject("attributes")
                    .getJSONObject("favorite").getJSONArray("events");
            List<String> out = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) out.add(ids.getString(i));
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONArray shares(String eventId) throws Exception {
        // Asks the server for shares filtered by target=event and the given id, and returns its
        // data array.
        return StartApp.api("GET", "shares?target=event&targetId=" + eventId, token, null).getJSONArray("data");
    }
}
