package com.syvonex.player.ui.createEvent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment;
import com.syvonex.player.ui.feed.EditEventDialog;
import com.syvonex.player.ui.feed.EditScoreboardDialog;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.main.NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the club server stand-in with src/test/resources/createevent/edit-event-data.json: Max,
 * an admin of FC Riverside, changes the club's events from their cards' menus on the main screen
 * (my club: the live derby and the upcoming friendly, then the videos with the cup final).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditEventTest {

    private static final String DERBY = "Riverside derby", FRIENDLY = "Riverside friendly", FINAL = "Riverside cup final",
            TRAINING = "Riverside training match";

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/createevent/edit-event-data.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    private String token;
    private ActivityController<NavigationActivity> main;

    @Before
    public void startSignedIn() throws Exception {
        main = StartApp.mainScreen("max@riverside.test", "max-pass");
        token = app.getComponent().getAuthStorage().getAccessToken().substring("Bearer ".length());
    }

    /** Edit on the live derby's card opens the quick edit; ten minutes more and OK move its end on the server. */
    @Test
    public void adminExtendsALiveEventByTenMinutes() throws Exception {
        long end = time("e1", "endDateTime");
        choose(card(0, DERBY), R.string.feed_event_pop_up_menu_edit);
        View dialog = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(EditEventDialog.TAG)).getView();
        assertEquals(DERBY, ((TextView) dialog.findViewById(R.id.event_name)).getText().toString());

        assertTrue(dialog.findViewById(R.id.add).isEnabled());
        tapAndIdle(dialog.findViewById(R.id.add));
        tapAndIdle(dialog.findViewById(R.id.ok));

        StartApp.waitFor(() -> time("e1", "endDateTime") == end + TimeUnit.MINUTES.toSeconds(10));
        StartApp.waitFor(() -> StartApp.toasts().contains(app.getString(R.string.create_event_event_updated_successfully)));
    }

    /**
     * Only the fields a change touches go to the server: Ben renames the derby and the training
     * match and makes the friendly public after Max's feed loaded; Max's "end now" sends the derby's
     * end, "start now" the friendly's times and the score dialog the match's score, so Ben's
     * changes stay.
     */
    @Test
    public void onlyTheChangedFieldsAreSent() throws Exception {
        String ben = StartApp.signIn(app.getComponent().getApiHelper().getApiUrl(), "ben@riverside.test", "ben-pass");
        StartApp.api("PATCH", "events/e1", ben, new JSONObject().put("name", "Derby (renamed)"));
        StartApp.api("PATCH", "events/e2", ben, new JSONObject().put("permission", "all"));
        StartApp.api("PATCH", "events/e4", ben, new JSONObject().put("name", "Training (renamed)"));

        choose(card(0, DERBY), R.string.feed_event_pop_up_menu_edit);
        View dialog = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(EditEventDialog.TAG)).getView();
        long before = System.currentTimeMillis() / 1000;
        tapAndIdle(dialog.findViewById(R.id.end_now));
        tapAndIdle(dialog.findViewById(R.id.yes_action));
        StartApp.waitFor(() -> time("e1", "endDateTime") < before + TimeUnit.HOURS.toSeconds(1));
        assertEquals(before + 60, time("e1", "endDateTime"), 5);
        assertEquals("Derby (renamed)", event("e1").getString("name"));

        long friendly = time("e2", "endDateTime") - time("e2", "startDateTime");
        choose(card(0, FRIENDLY), R.string.feed_event_pop_up_menu_start_now);
        confirm();
        StartApp.waitFor(() -> time("e2", "startDateTime") < before + TimeUnit.MINUTES.toSeconds(10));
        assertEquals(before + TimeUnit.MINUTES.toSeconds(5), time("e2", "startDateTime"), 5);
        assertEquals(friendly, time("e2", "endDateTime") - time("e2", "startDateTime"));
        assertEquals("all", event("e2").getString("permission"));
        assertEquals(FRIENDLY, event("e2").getString("name"));

        choose(card(1, TRAINING), R.string.feed_event_pop_up_menu_edit);
        View scores = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(EditScoreboardDialog.TAG)).getView();
        tapAndIdle(scores.findViewById(R.id.add_score));
        ((EditText) scores.findViewById(R.id.first_team_score)).setText("3");
        ((EditText) scores.findViewById(R.id.second_team_score)).setText("1");
        tapAndIdle(scores.findViewById(R.id.ok));
        StartApp.waitFor(() -> event("e4").optJSONObject("gameInfo").has("score1"));
        assertEquals(3, event("e4").getJSONObject("gameInfo").getInt("score1"));
        assertEquals(1, event("e4").getJSONObject("gameInfo").getInt("score2"));
        assertEquals("Training (renamed)", event("e4").getString("name"));
    }

    /**
     * Full edit: Edit on the upcoming friendly opens the event's details (with its club's name) in the create-event screen;
     * a new name saved goes to the server alone, so Ben's change of its permission stays.
     */
    @Test
    public void fullEditSendsTheNewNameOnly() throws Exception {
        String ben = StartApp.signIn(app.getComponent().getApiHelper().getApiUrl(), "ben@riverside.test", "ben-pass");
        StartApp.api("PATCH", "events/e2", ben, new JSONObject().put("permission", "all"));

        choose(card(0, FRIENDLY), R.string.feed_event_pop_up_menu_edit);
        Intent opened = StartApp.settle(main.get());
        assertEquals(CreateEventActivity.class.getName(), opened.getComponent().getClassName());
        CreateEventActivity edit = (CreateEventActivity) StartApp.show(Robolectric.buildActivity(CreateEventActivity.class, opened));
        StartApp.settle(edit);
        View details = StartApp.fragment(edit, CreateEventDetailsFragment.class).getView();
        EditText name = details.findViewById(R.id.field_event_name);
        assertEquals(FRIENDLY, name.getText().toString());
        assertEquals("FC Riverside", ((TextView) details.findViewById(R.id.field_select_club)).getText().toString());
        name.setText("Riverside friendly (moved)");
        details.findViewById(R.id.create_button).performClick();
        StartApp.settle(edit);

        assertTrue(edit.isFinishing());
        assertEquals("Riverside friendly (moved)", event("e2").getString("name"));
        assertEquals("all", event("e2").getString("permission"));
    }

    /** Edit on the cup final's card shows its score 2 : 1, and saving only a new name keeps that score on the server. */
    @Test
    public void aRenamedEventKeepsItsScore() throws Exception {
        choose(card(1, FINAL), R.string.feed_event_pop_up_menu_edit);
        CreateEventActivity edit = (CreateEventActivity) StartApp.show(Robolectric.buildActivity(CreateEventActivity.class, StartApp.settle(main.get())));
        StartApp.settle(edit);
        View details = StartApp.fragment(edit, CreateEventDetailsFragment.class).getView();
        assertEquals("2", ((EditText) details.findViewById(R.id.first_team_score)).getText().toString());
        ((EditText) details.findViewById(R.id.field_event_name)).setText("Riverside cup final (replay)");
        details.findViewById(R.id.create_button).performClick();
        StartApp.settle(edit);

        assertEquals("Riverside cup final (replay)", event("e3").getString("name"));
        assertEquals(2, event("e3").getJSONObject("gameInfo").getInt("score1"));
        assertEquals(1, event("e3").getJSONObject("gameInfo").getInt("score2"));
    }

    /** Delete on a live event ends it in a minute and keeps it; on a finished one it is deleted and its card goes. */
    @Test
    public void deleteEndsALiveEventButDeletesAFinishedOne() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        choose(card(0, DERBY), R.string.feed_event_pop_up_menu_end_game_now);
        confirm();
        StartApp.waitFor(() -> time("e1", "endDateTime") < before + TimeUnit.HOURS.toSeconds(1));
        assertEquals(before + 60, time("e1", "endDateTime"), 5);

        choose(card(1, FINAL), R.string.feed_event_pop_up_menu_delete);
        confirm();
        StartApp.waitFor(() -> !ids().contains("e3"));
        assertTrue(ids().contains("e1"));
        StartApp.waitFor(() -> findCard(feed(1), FINAL) == null);
    }

    /** Scoreboard on the friendly's card opens the event's scoreboard page in the browser. */
    @Test
    public void scoreboardOpensInTheBrowser() throws Exception {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + server.port() + "/media/scoreboard.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser.test";
        browser.activityInfo.name = "org.browser.test.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);

        choose(card(0, FRIENDLY), R.string.feed_event_pop_up_menu_manual_scoreboard);
        Intent opened = StartApp.settle(main.get());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page.getData(), opened.getData());
    }

    // --- the screen

    /** The view of the my-club tab: 0 live and upcoming, 1 videos. */
    private View feed(int tab) {
        return ((FeedPagerAdapter) ((ViewPager) main.get().findViewById(R.id.view_pager)).getAdapter()).getFragmentAt(tab).getView();
    }

    /** The card showing the named event in the tab, once it is there. */
    private View card(int tab, String name) throws Exception {
        View[] card = new View[1];
        StartApp.waitFor(() -> (card[0] = findCard(feed(tab), name)) != null);
        return card[0];
    }

    private static View findCard(View view, String name) {
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                TextView title = ((RecyclerView) view).getChildAt(i).findViewById(R.id.event_name);
                if (title != null && name.contentEquals(title.getText())) return ((RecyclerView) view).getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View card = findCard(((ViewGroup) view).getChildAt(i), name);
                if (card != null) return card;
            }
        }
        return null;
    }

    /** Opens the card's menu and taps the item with that title. */
    private void choose(View card, int title) throws Exception {
        StartApp.tap(StartApp.menu(card), title);
    }

    /** "Yes" in the confirmation shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapAndIdle(View view) {
        assertFalse(view == null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- the server's state

    private JSONObject event(String id) {
        try {
            return StartApp.api("GET", "events/" + id, token, null).getJSONObject("data").getJSONObject("attributes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An event time on the server, in epoch seconds. */
    private long time(String id, String field) {
        return Instant.parse(event(id).optString(field)).getEpochSecond();
    }

    private List<String> ids() {
        try {
            JSONArray events = StartApp.api("GET", "events?clubId=c1", token, null).getJSONArray("data");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) ids.add(events.getJSONObject(i).getString("id"));
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
