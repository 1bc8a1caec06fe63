/*
 * Tests the About screen, the update offer and the storing of app info against a club server that
 * each test starts through serve. serve also takes the app's ApiHelper and marks the privacy
 * policy as shown. stopServer stops the server after each test. The About tests read the version,
 * server choice and push token views, press buttons, then check the started intent, the toasts and
 * ApiHelper's URLs. serve must come first in every test, since app and apiHelper are only set
 * there.
 */
package com.syvonex.player.ui.splash;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.ui.login.app_v2.LoginEmailFragment;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.time.Duration;

import clubserver.ClubServer;
import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hidden About screen (its server section; signed in, the test push), the update offer, the app info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {

    /**
     * The main data set, used by all tests but the update offer.
     */
    private static final String DATA = "src/test/resources/about/about-data.json";
    /**
     * Data whose server still supports the app's version but deprecates it.
     */
    private static final String UPDATE = "src/test/resources/about/update-data.json";

    /**
     * Stays null until serve runs, so stopServer checks it before stopping.
     */
    private ClubServer server;
    private SyvonexApplication app;
    private ApiHelper apiHelper;

    /** The club server on the test's data; the user accepted the privacy policy before. */
    private void serve(String data) throws Exception {
        server = StartApp.serve(data);
        app = (SyvonexApplication) RuntimeEnvironment.getApplication();
        // apiHelper is read after the server starts, and the tests compare its URLs with the
        // server's port.
        apiHelper = app.getComponent().getApiHelper();
        PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
    }

    @After
    public void stopServer() {
        // A test that fails before serve leaves no server to stop.
        if (server != null) server.stop();
    }

    /** Six quick taps on the start screen's logo open About (with the app's version and build); a new custom server URL restarts the app on it. */
    @Test
    public void sixQuickLogoTapsOpenAboutWhereACustomServerIsSet() throws Exception {
        serve(DATA);
        StartActivity start = StartApp.startScreen();
        // After each tap the main looper advances 100 ms, so delayed work runs between taps while
        // the six taps stay close together.
        for (int i = 0; i < 6; i++) {
            start.findViewById(R.id.logo_image).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The About intent is taken from the start screen's shadow as its next started activity.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = (AboutActivity) StartApp.show(Robolectric.buildActivity(AboutActivity.class, next));
        // The shown version and build number are the app's own, 2.13 and 213.
        assertEquals("2.13", ((TextView) about.findViewById(R.id.versionNum)).getText().toString());
        assertEquals("213", ((TextView) about.findViewById(R.id.buildVersion)).getText().toString());

        // The club server is the custom server; the three fixed environments, asked for their
        // versions/..., do not answer here and are offered disabled.
        assertTrue(((RadioButton) about.findViewById(R.id.customServer)).isChecked());
        EditText url = about.findViewById(R.id.server_url);
        // The URL field starts with ApiHelper's current URL, which is the test server's.
        assertEquals(apiHelper.getCurrentUrl(), url.getText().toString());
        // The test waits until the development progress indicator turns INVISIBLE before it checks
        // the production choice.
        StartApp.waitFor(() -> about.findViewById(R.id.developmentServerProgress).getVisibility() == View.INVISIBLE);
        assertFalse(about.findViewById(R.id.productionServer).isEnabled());

        // Text that is not a URL is refused with a toast; the last toast is read because earlier
        // ones stay in the list.
        url.setText("no url");
        about.findViewById(R.id.confirm_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter correct url", StartApp.toasts().get(StartApp.toasts().size() - 1));

        // Port 0 lets the system choose a free port for a second server, and finally stops it even
        // if an assertion fails.
        ClubServer other = ClubServer.start(0, Paths.get(DATA));
        try {
            url.setText("http://127.0.0.1:" + other.port());
            about.findViewById(R.id.confirm_server).performClick();
            assertEquals(StartActivity.class.getName(), StartApp.settle(about).getComponent().getClassName());
            assertTrue(StartApp.toasts().contains("New Url:http://127.0.0.1:" + other.port() + "/"));
            // The saved URL gains a trailing slash, and the API URL appends api/v2/ to it.
            assertEquals("http://127.0.0.1:" + other.port() + "/api/v2/", apiHelper.getApiUrl());
        } finally {
            other.stop();
        }
    }

    /** Signed in, About from six taps on the profile's name: the push token, a test push, then the default server logs out. */
    @Test
    public void signedInAboutSendsATestPushAndTheDefaultServerLogsOut() throws Exception {
        serve(DATA);
        NavigationActivity main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        // Here no looper time passes between the six taps on the profile's name.
        for (int i = 0; i < 6; i++) main.findViewById(R.id.user_name).performClick();
        AboutActivity about = (AboutActivity) StartApp.show(Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()));
        // The token shown is the active one held by GcmTokenStore over the app's settings.
        assertEquals(new GcmTokenStore(app.getComponent().getSettings()).getActiveToken(),
                ((TextView) about.findViewById(R.id.gcm_token)).getText().toString());

        about.findViewById(R.id.test_push).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push arrives later, so the test waits until the notification manager holds a
        // notification.
        StartApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(StartApp.toasts().contains("Test push was sent"));

        about.findViewById(R.id.set_default_server).performClick();
        // The default server restarts the app at the start screen and finishes the main screen
        // behind About.
        assertEquals(StartActivity.class.getName(), StartApp.settle(about).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(((RadioButton) about.findViewById(R.id.productionServer)).isChecked());
        // Production becomes the current URL, and the access token is cleared, so the user is
        // signed out.
        assertEquals("https://club.example/", apiHelper.getCurrentUrl());
        assertNull(app.getComponent().getAuthStorage().getAccessToken());
    }

    /** The server still supports the app's version but deprecates it: the update offer, hidden with the splash, comes back on the start screen. */
    @Test
    public void updateOfferComesBackOnResumeUntilSkipped() throws Exception {
        serve(UPDATE);
        // The splash starts from the launcher intent; the intent it starts next is kept for the
        // start screen.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, StartApp.launcher());
        Intent next = StartApp.settle(StartApp.show(splash));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.support_new_version_available), shadowOf(offer).getTitle().toString());
        // Pausing the splash hides the offer, which the next steps expect to see shown again.
        splash.pause();
        assertFalse(offer.isShowing());

        // Showing the start screen brings up a new offer dialog, read again as the latest one.
        StartApp.show(Robolectric.buildActivity(StartActivity.class, next));
        offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.support_new_version_available), shadowOf(offer).getTitle().toString());
    }

    /** Signing in on the start screen fetches the app's info (applications/syvonex.socialgoal) and keeps its logo and club distance. */
    @Test
    public void signingInKeepsTheAppInfo() throws Exception {
        serve(DATA);
        StartActivity start = StartApp.startScreen();
        // The email and password fields belong to the start screen's LoginEmailFragment view.
        View form = StartApp.fragment(start, LoginEmailFragment.class).getView();
        ((EditText) form.findViewById(R.id.email_input)).setText("robin@riverside.test");
        ((EditText) form.findViewById(R.id.password_input)).setText("robin-pass");
        form.findViewById(R.id.login_button).performClick();
        // A successful sign-in moves on to the main screen.
        assertEquals(NavigationActivity.class.getName(), StartApp.settle(start).getComponent().getClassName());

        Settings settings = app.getComponent().getSettings();
        // The app info arrives after the sign-in, so the test waits until the stored nearest clubs
        // distance is 35.
        StartApp.waitFor(() -> settings.getNearestClubsDistance() == 35);
        // The logo is kept as an absolute URL on the test server's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/media/app/riverside-logo.png", settings.getAppLogo());
    }
}
