/*
 * Runs an admin's club member screen end to end against a club server loaded from a JSON data
 * file. Each test signs in over the API, then reaches ClubManagementActivity by sending the main
 * screen a notification intent. It clicks approve or reject on rows of the member list and checks
 * both the server's answers and the list. The names and row helpers find rows by the text of their
 * user_name view, so every check needs those rows laid out when it runs.
 */
package com.syvonex.player.ui.management;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.management.users.club.ClubManagementActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Alex runs FC Riverside (Bea and Carl play there, Dana asks to join) and manages its members. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest {

    /**
     * The rule serves the members data for each test; its apiUrl is the base for signIn and for
     * every direct API call below.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/members/members-data.json");
    /**
     * Robolectric's application, cast so the tests can read string resources such as the rejected
     * toast and the empty label.
     */
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    /**
     * Alex's API token, used only by the direct StartApp.api queries that check what the screen's
     * clicks changed on the server.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every test starts with a fresh token for the same admin
        // account.
        token = StartApp.signIn(server.apiUrl(), "alex@riverside.test", "alex-pass");
    }

    @Test
    public void adminApprovesTheRequestAndRemovesAMember() throws Exception {
        Activity screen = manageClub();
        RecyclerView list = screen.findViewById(R.id.notification_list);
        // The pending request comes first, ahead of the joined members, and only its row shows the
        // approve button.
        assertEquals(List.of("Dana Newcomer", "Bea Winger", "Carl Keeper"), names(list));
        assertEquals(View.VISIBLE, row(list, "Dana Newcomer").findViewById(R.id.approve).getVisibility());
        assertEquals(View.GONE, row(list, "Bea Winger").findViewById(R.id.approve).getVisibility());

        // Approval is checked on the server through the joinStatus=joined filter as well as on
        // screen; Dana's row stays in the list but loses its approve button.
        row(list, "Dana Newcomer").findViewById(R.id.approve).performClick();
        StartApp.settle(screen);
        assertTrue(StartApp.api("GET", "users/me/admin/clubs/c1/users?joinStatus=joined", token, null).toString().contains("Dana Newcomer"));
        assertEquals(View.GONE, row(list, "Dana Newcomer").findViewById(R.id.approve).getVisibility());

        // Removing a joined member brings up a confirmation dialog, and the test presses its
        // positive button before it checks the server.
        row(list, "Bea Winger").findViewById(R.id.reject).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle(screen);
        assertFalse(StartApp.api("GET", "users/me/admin/clubs/c1/users", token, null).toString().contains("Bea Winger"));
        // After the removal the list holds the two remaining members, now with Carl ahead of Dana.
        assertEquals(List.of("Carl Keeper", "Dana Newcomer"), names(list));
    }

    /** Rejecting the request ends it on the server; the requester leaves the list and no request is left to approve. */
    @Test
    public void rejectEndsTheRequest() throws Exception {
        Activity screen = manageClub();
        RecyclerView list = screen.findViewById(R.id.notification_list);

        row(list, "Dana Newcomer").findViewById(R.id.reject).performClick();
        StartApp.settle(screen);
        // No dialog is confirmed here, unlike the removal above; the request for user u4 must now
        // read status rejected, and the rejected toast must have been shown.
        assertTrue(StartApp.api("GET", "clubs/c1/request?userId=u4", token, null).toString().contains("\"status\":\"rejected\""));
        assertTrue(StartApp.toasts().contains(app.getString(R.string.members_message_rejected)));
        assertFalse(names(list).contains("Dana Newcomer"));
        // With Dana gone, no remaining row may offer approve.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.approve).getVisibility());
        }
    }

    /** A name nobody in the club has lists no members. */
    @Test
    public void searchWithoutMatchShowsNoMembers() throws Exception {
        Activity screen = manageClub();
        RecyclerView list = screen.findViewById(R.id.notification_list);

        ((EditText) screen.findViewById(R.id.searchUserForClub)).setText("Zoe");
        // With no match the list holds a single row, which carries the empty label instead of a
        // member name.
        StartApp.settle(screen);
        assertEquals(1, list.getChildCount());
        assertEquals(app.getString(R.string.no_members_label),
                ((TextView) list.getChildAt(0).findViewById(R.id.empty_text_view)).getText().toString());
    }

    /**
     * Alex opens the app (the splash stores the signed-in user and opens the main screen); then the
     * join-request notification's intent (NavigationActivity mode 6) reaches the main screen on top,
     * which opens the club's member screen.
     */
    private Activity manageClub() throws Exception {
        // The controller is kept so the notification intent can reach the running main screen
        // through newIntent.
        ActivityController<NavigationActivity> navigation = StartApp.mainScreen("alex@riverside.test", "alex-pass");
        // c1 and the name are Alex's club in the data file; SINGLE_TOP fits delivering the intent
        // to the main screen already on top.
        Intent push = NavigationActivity.createIntent(app, 6, "c1", "FC Riverside").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent next = StartApp.settle(navigation.newIntent(push).get());
        // The main screen must start the member screen, and the intent it started is then used to
        // build the screen under test.
        assertEquals(ClubManagementActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = StartApp.show(Robolectric.buildActivity(ClubManagementActivity.class, next));
        StartApp.settle(screen);
        return screen;
    }

    /**
     * Rows without a user_name view add null, so a row that is not a member still counts and
     * changes the list's size.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.user_name);
            names.add(name == null ? null : name.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first row whose name matches exactly; a missing row ends the test with an
     * AssertionError instead of a null view.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.user_name);
            if (view != null && name.equals(view.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + name);
    }

}
