/*
 * Robolectric tests of a join-to-club deep link. Each test builds the link with BranchLinkData,
 * starts the splash screen with it, and follows the intent each screen settles on through show().
 * Whether the fan is already signed in decides the route. If so, the splash goes straight to the
 * invite list. If not, the start screen comes first, and the link is kept in default preferences
 * until the e-mail sign-in. With ids c1 and c2, only Hilltop United is listed, and a link to c1
 * alone leads to the main screen.
 */
package com.syvonex.player.ui.clubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.login.app_v2.LoginEmailFragment;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.BranchLinkData;
import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A join-to-club link (Branch) sent to the fan, who plays for FC Riverside and is invited to it and to Hilltop United. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubInviteTest {

    /**
     * Each test gets its own server from the rule. Its apiUrl is used for the sign-in, and the
     * same server answers the app's club and user requests.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/deeplink/club-invite-data.json").policyAccepted();
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    @Test
    public void joinLinkListsNewClubsJoinsChosenOneAndGoesOn() throws Exception {
        // Signing in through the API and storing the token before the link opens makes the splash
        // treat the fan as signed in. That is why the invite list opens directly here, unlike the
        // signed-out test, which lands on StartActivity.
        String token = StartApp.signIn(server.apiUrl(), "fan@riverside.test", "fan-pass");
        app.getComponent().getAuthStorage().setAccessToken(token);

        // The clubs value is a JSON array of ids. Two ids give one row because c1 is not offered.
        Activity invite = show(openLink("[\"c1\",\"c2\"]"));
        RecyclerView list = invite.findViewById(R.id.clubs_invite_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Hilltop United", ((TextView) row.findViewById(R.id.club_name)).getText().toString());

        // Settling lets the join request finish before the server's club list is read.
        row.findViewById(R.id.join_club).performClick();
        StartApp.settle(invite);
        assertTrue(StartApp.api("GET", "users/me/clubs", token, null).toString().contains("\"c2\""));
        // The row is fetched again from the list rather than reused, because the adapter may have
        // rebound it after the join.
        TextView status = list.getChildAt(0).findViewById(R.id.pending_label);
        assertEquals(app.getString(R.string.club_invitation_approved), status.getText().toString());

        // Continue leaves the invite screen for the main screen, shown by the intent it settles
        // on.
        invite.findViewById(R.id.clubs_invite_continue).performClick();
        assertEquals(NavigationActivity.class.getName(), StartApp.settle(invite).getComponent().getClassName());
    }

    @Test
    public void linkOpenedSignedOutIsTakenAfterSignIn() throws Exception {
        // Without a stored token, the splash sends the link to the start screen instead of the
        // invite list.
        Intent next = openLink("[\"c1\",\"c2\"]");
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        Activity invite = show(signInOnStartScreen(next));
        RecyclerView list = invite.findViewById(R.id.clubs_invite_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hilltop United", ((TextView) list.getChildAt(0).findViewById(R.id.club_name)).getText().toString());
        // The kept link is cleared once the invite screen has taken it, so a later start does not
        // reopen it.
        assertNull("the link is taken once", storedLink());
    }

    @Test
    public void linkToClubsAlreadyJoinedOpensMainScreen() throws Exception {
        // stored while signed out: after the sign-in the main screen opens and the link is dropped
        Intent next = signInOnStartScreen(openLink("[\"c1\"]"));
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertNull(storedLink());

        // opened while signed in: the splash screen goes on to the main screen
        assertEquals(NavigationActivity.class.getName(), openLink("[\"c1\"]").getComponent().getClassName());
    }

    /** The fan taps a join-to-club link for these club ids; Android starts the splash screen with it. */
    private Intent openLink(String clubIds) throws Exception {
        // LinkedHashMap keeps action before clubs in the order the data is handed to makeLink.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("action", "join-to-club");
        data.put("clubs", clubIds);
        // setClass pins the intent to SplashActivity, as Android would resolve the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(BranchLinkData.makeLink(app, data))).setClass(app, SplashActivity.class);
        // Returns the intent the splash hands on, not the splash itself.
        return StartApp.settle(StartApp.show(Robolectric.buildActivity(SplashActivity.class, link)));
    }

    /** On the start screen the splash opened, the fan signs in with e-mail; returns the next screen's intent. */
    private Intent signInOnStartScreen(Intent startScreen) throws Exception {
        FragmentActivity start = (FragmentActivity) show(startScreen);
        View form = StartApp.fragment(start, LoginEmailFragment.class).getView();
        ((EditText) form.findViewById(R.id.email_input)).setText("fan@riverside.test");
        ((EditText) form.findViewById(R.id.password_input)).setText("fan-pass");
        form.findViewById(R.id.login_button).performClick();
        return StartApp.settle(start);
    }

    /** The deep link the app keeps for after the sign-in. */
    private String storedLink() {
        // Returns null when no link is kept.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("preference_deep_linking_action", null);
    }

    private static Activity show(Intent intent) throws Exception {
        // The class is resolved from the intent's component name, so any next screen can be built
        // from it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = StartApp.show(Robolectric.buildActivity(type, intent));
        // Idling runs the work the screen posted on start, so the check below sees whether it
        // closed at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(type.getSimpleName() + " closed", activity.isFinishing());
        return activity;
    }

}
