package com.syvonex.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.policy.PolicyScreenActivity;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.splash.SplashActivity;

import clubserver.ClubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as the launcher makes it (SplashActivity), on the club server stand-in with the
 * data files in src/test/resources/startflow/: the privacy policy on a fresh start, a stored
 * session's feed tab, the update dialog for an unsupported app version, and the answers 401 and 410.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFlowTest {

    private ClubServer server;
    private SyvonexApplication app;
    private ServiceLocator component;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Decline closes the app; accept opens the start screen and is remembered. */
    @Test
    public void freshStartShowsThePrivacyPolicyUntilAccepted() throws Exception {
        serve("start-flow.json");
        PrivacyPolicyPreferences policy = PrivacyPolicyPreferences.Companion.create(app);

        Activity splash = launch();
        Activity policyScreen = open(StartApp.settle(splash), PolicyScreenActivity.class);
        assertTrue(splash.isFinishing());
        policyScreen.findViewById(R.id.decline).performClick();
        assertTrue(policyScreen.isFinishing());
        assertNull(StartApp.settle(policyScreen));
        assertFalse(policy.isPrivacyPolicyShown());

        policyScreen = open(StartApp.settle(launch()), PolicyScreenActivity.class);
        policyScreen.findViewById(R.id.accept).performClick();
        assertTrue(policy.isPrivacyPolicyShown());
        TabLayout tabs = open(StartApp.settle(policyScreen), StartActivity.class).findViewById(R.id.tab_layout);
        assertEquals(app.getResources().getStringArray(R.array.start_screen_tabs).length, tabs.getTabCount());

        assertEquals(StartActivity.class.getName(), StartApp.settle(launch()).getComponent().getClassName());
    }

    /** Sam's club has a video and nothing live or upcoming, so the feed opens on nav 8, page 1. */
    @Test
    public void storedSessionOpensTheFeedTabTheCountersChoose() throws Exception {
        serve("start-flow.json");
        signedIn(StartApp.signIn(component.getApiHelper().getApiUrl(), "fan@riverside.example", "fan-pass"));

        Intent next = StartApp.settle(launch());

        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("navigateTo", 0));
        assertEquals(1, next.getIntExtra("view_pager_index", -1));
    }

    /** versions/2.0.12 answers deprecated and unsupported (SupportApiPresenter). */
    @Test
    public void unsupportedAppVersionShowsTheUpdateDialog() throws Exception {
        serve("unsupported-version.json");
        StartApp.settle(launch());
        assertUpdateDialog();
    }

    /** versions/2.0.12 answers not deprecated, but users/me and the counters answer 410 (AuthErrorHandler). */
    @Test
    public void goneAnswerShowsTheUpdateDialog() throws Exception {
        serve("gone-version.json");
        signedIn("token-of-an-old-session");
        StartApp.settle(launch());
        assertUpdateDialog();
    }

    /** A token the server does not know: users/me and the counters answer 401, and the app logs out. */
    @Test
    public void rejectedTokenLogsOutToTheStartScreen() throws Exception {
        serve("start-flow.json");
        signedIn("token-the-server-never-issued");

        Intent next = StartApp.settle(launch());

        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // LogoutService's restart; the splash's own way to the start screen sets no CLEAR_TOP.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(component.getAuthStorage().getAccessToken());
    }

    private void serve(String dataFile) throws Exception {
        server = StartApp.serve("src/test/resources/startflow/" + dataFile);
        app = (SyvonexApplication) RuntimeEnvironment.getApplication();
        component = app.getComponent();
    }

    /** A returning user's state: a stored access token, the privacy policy accepted. */
    private void signedIn(String accessToken) {
        component.getAuthStorage().setAccessToken(accessToken);
        PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
    }

    /** The launcher's tap on the app's icon. */
    private Activity launch() {
        return StartApp.show(Robolectric.buildActivity(SplashActivity.class, StartApp.launcher()));
    }

    private static Activity open(Intent next, Class<? extends Activity> expected) {
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return StartApp.show(Robolectric.buildActivity(expected, next));
    }

    /** The dialog that offers only to update or to leave the app. */
    private void assertUpdateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.support_application_not_supported), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.support_exit_application), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
