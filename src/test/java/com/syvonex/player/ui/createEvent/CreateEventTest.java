package com.syvonex.player.ui.createEvent;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventSportFragment;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventTypeFragment;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.main.NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the club server stand-in with src/test/resources/createevent/create-event-data.json: Max,
 * an admin of FC Riverside, taps the create button on the main screen and goes through sport, type
 * and details; the event is stored on the server, the wizard closes and My club's feed shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateEventTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/createevent/create-event-data.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    private String token;
    private ActivityController<NavigationActivity> main;

    /**
     * Soccer, game, panorama camera, name, club, both teams, start (the end follows) and
     * "Public"; the server has the event, the wizard closes and the club's feed shows the event.
     */
    @Test
    public void adminCreatesAnEventThatShowsInTheClubsFeed() throws Exception {
        CreateEventActivity create = openCreateEvent();
        ViewPager pager = create.findViewById(R.id.view_pager);

        tap(create, page(create, CreateEventSportFragment.class), "Soccer");
        assertEquals(1, pager.getCurrentItem());
        tap(create, page(create, CreateEventTypeFragment.class), "Game");
        assertEquals(1, pager.getCurrentItem());
        tap(create, page(create, CreateEventTypeFragment.class), "Panorama camera");
        assertEquals(2, pager.getCurrentItem());

        View details = page(create, CreateEventDetailsFragment.class);
        assertEquals("Soccer, Game, Panorama camera", text(details, R.id.sport_type_name));
        ((EditText) details.findViewById(R.id.field_event_name)).setText("Riverside derby");
        details.findViewById(R.id.field_select_club).performClick();
        pick(create, 0);
        assertEquals("FC Riverside", text(details, R.id.field_select_club));
        team(create, details, R.id.field_home_team, "U19");
        team(create, details, R.id.field_guest_team, "U17");
        details.findViewById(R.id.field_start_time).performClick();
        long start = confirmDate(create);
        details.findViewById(R.id.field_select_permission).performClick();
        pick(create, 0);
        assertEquals(app.getString(R.string.create_event_permission_label_public), text(details, R.id.field_select_permission));

        details.findViewById(R.id.create_button).performClick();
        StartApp.settle(create);
        assertTrue(create.isFinishing());

        JSONArray events = api("events?clubId=c1").getJSONArray("data");
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0).getJSONObject("attributes");
        assertEquals("Riverside derby", event.getString("name"));
        assertEquals("c1", event.getString("clubId"));
        assertEquals("all", event.getString("permission"));
        assertEquals(start / 1000, Instant.parse(event.getString("startDateTime")).getEpochSecond());
        assertEquals(start / 1000 + TimeUnit.MINUTES.toSeconds(105), Instant.parse(event.getString("endDateTime")).getEpochSecond());
        JSONObject game = event.getJSONObject("gameInfo");
        assertEquals("soccer", game.getString("name"));
        assertEquals("game", game.getString("type"));
        assertEquals("panorama", game.getString("cameraAutoProduction"));
        assertEquals("t1", game.getString("team1Id"));
        assertEquals("t2", game.getString("team2Id"));

        // Back on the main screen: My club's live and upcoming tab shows the new event's card.
        main.restart().resume();
        View feed = ((FeedPagerAdapter) ((ViewPager) main.get().findViewById(R.id.view_pager)).getAdapter()).getFragmentAt(0).getView();
        StartApp.settle(main.get());
        StartApp.waitFor(() -> StartApp.texts(feed).contains("Riverside derby"));
    }

    /**
     * The details step refuses to send an event without a name, club, start and end, marking each;
     * back goes one step and tapping an earlier step of the stepper goes back to it, the later steps
     * then no longer selected; back on the first step closes the wizard.
     */
    @Test
    public void incompleteDetailsAreRefusedAndBackGoesOneStep() throws Exception {
        CreateEventActivity create = openCreateEvent();
        ViewPager pager = create.findViewById(R.id.view_pager);
        tap(create, page(create, CreateEventSportFragment.class), "Soccer");
        tap(create, page(create, CreateEventTypeFragment.class), "Game");
        tap(create, page(create, CreateEventTypeFragment.class), "Panorama camera");
        View details = page(create, CreateEventDetailsFragment.class);

        details.findViewById(R.id.create_button).performClick();
        StartApp.settle(create);
        assertEquals(app.getString(R.string.create_event_error_field_required),
                String.valueOf(((EditText) details.findViewById(R.id.field_event_name)).getError()));
        assertTrue(details.findViewById(R.id.field_select_club).isActivated());
        assertTrue(details.findViewById(R.id.field_start_time).isActivated());
        assertTrue(details.findViewById(R.id.field_end_time).isActivated());
        assertFalse(create.isFinishing());
        assertEquals(0, api("events?clubId=c1").getJSONArray("data").length());

        create.onBackPressed();
        StartApp.settle(create);
        assertFalse(create.isFinishing());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(create.findViewById(R.id.step_button_type).isActivated());
        assertFalse(create.findViewById(R.id.step_button_details).isSelected());
        create.findViewById(R.id.step_button_sport).performClick();
        StartApp.settle(create);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(create.findViewById(R.id.step_button_sport).isActivated());
        assertFalse(create.findViewById(R.id.step_button_type).isActivated());
        create.onBackPressed();
        assertTrue(create.isFinishing());
    }

    /** Max's start: signed in, the main screen's My club, then the create button (shown for a club admin). */
    private CreateEventActivity openCreateEvent() throws Exception {
        main = StartApp.mainScreen("max@riverside.test", "max-pass");
        token = app.getComponent().getAuthStorage().getAccessToken().substring("Bearer ".length());
        main.get().findViewById(R.id.action_feed_my_club).performClick();
        StartApp.settle(main.get());

        View fab = main.get().findViewById(R.id.rootFab);
        assertTrue(fab.isShown());
        fab.performClick();
        Intent opened = StartApp.settle(main.get());
        assertEquals(CreateEventActivity.class.getName(), opened.getComponent().getClassName());
        main.pause().stop();
        CreateEventActivity create = (CreateEventActivity) StartApp.show(Robolectric.buildActivity(CreateEventActivity.class, opened));
        StartApp.settle(create);
        return create;
    }

    /** The view of a step's page. */
    private static View page(CreateEventActivity create, Class<? extends Fragment> step) {
        return StartApp.fragment(create, step).getView();
    }

    /** Taps the step's button that shows the label. */
    private static void tap(CreateEventActivity create, View page, String label) throws Exception {
        ArrayList<View> buttons = new ArrayList<>();
        page.findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        for (View b : buttons) {
            for (View v = b; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getId() == R.id.sport_type_root) {
                    v.performClick();
                    StartApp.settle(create);
                    return;
                }
            }
        }
        throw new AssertionError("no button " + label + " in " + StartApp.texts(page));
    }

    /** Picks a row of the popup list shown last. */
    private static void pick(CreateEventActivity create, int position) throws Exception {
        StartApp.settle(create);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        StartApp.settle(create);
    }

    /** Types into a team field and picks the one suggestion. */
    private static void team(CreateEventActivity create, View details, int field, String typed) throws Exception {
        EditText edit = details.findViewById(field);
        edit.requestFocus();
        edit.setText(typed);
        pick(create, 0);
    }

    /** The date picker opened last: OK leaves the continue mode, a second OK confirms. Returns the time. */
    private static long confirmDate(CreateEventActivity create) throws Exception {
        StartApp.settle(create);
        DialogFragment dialog = (DialogFragment) create.getFragmentManager().findFragmentByTag("picker_dialog");
        dialog.getView().findViewById(R.id.button_accept).performClick();
        dialog.getView().findViewById(R.id.button_accept).performClick();
        StartApp.settle(create);
        return dialog.getArguments().getLong("selected_time");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The club server's answer to Max's request. */
    private JSONObject api(String path) throws Exception {
        return StartApp.api("GET", path, token, null);
    }
}
