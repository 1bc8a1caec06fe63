/*
 * Drives push end to end under Robolectric against the club server that the StartApp.Server rule
 * starts from a data file. A user signs in or opens the main screen, then another signed-in client
 * triggers a push through the HTTP API. Each test waits for the notification, then reads its
 * title, text and the intent it opens; the last test follows a token refresh and then a sign-out.
 * call issues those requests with a fresh bearer token, and shown waits for and returns what the
 * NotificationManager shadow holds.
 */
package com.syvonex.player.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.login.app_v2.LoginEmailFragment;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register for push and handle a push: the club server's pushes reach Alex's phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * The rule starts the server from the push data with the policy marked as accepted.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/push/push-data.json").policyAccepted();
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    @Test
    public void signInRegistersThePhoneForPush() throws Exception {
        StartActivity start = StartApp.startScreen();
        View form = StartApp.fragment(start, LoginEmailFragment.class).getView();
        ((EditText) form.findViewById(R.id.email_input)).setText("alex@riverside.test");
        ((EditText) form.findViewById(R.id.password_input)).setText("alex-pass");
        form.findViewById(R.id.login_button).performClick();
        // A successful sign-in opens NavigationActivity; the test push below then shows that the
        // phone's token reached the server.
        assertEquals(NavigationActivity.class.getName(), StartApp.settle(start).getComponent().getClassName());

        // The server holds the phone's token: the test push it sends there is shown.
        assertEquals(200, call("GET", "users/me/test-pn", "alex@riverside.test", "alex-pass"));
        // The test push is shown with a generic title and the account's name in the text.
        Notification shown = shown().get(0);
        assertEquals("New notification", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Test push notification for Alex Admin", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void joinRequestNotifiesTheAdmin() throws Exception {
        StartApp.mainScreen("alex@riverside.test", "alex-pass");
        // A second account asks to join club c1, and the signed-in user must get the push for it.
        assertEquals(200, call("POST", "clubs/c1/join", "dana@riverside.test", "dana-pass"));

        Notification shown = shown().get(0);
        assertEquals(app.getString(R.string.push_join_to_club_name), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Dana Newcomer asks to join FC Riverside", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The tap intent is read back from the PendingIntent shadow; it opens NavigationActivity
        // with navigateTo and clubId extras.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NavigationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6, open.getIntExtra("navigateTo", -1));
        assertEquals("c1", open.getStringExtra("clubId"));
    }

    @Test
    public void anEventStartedNowNotifiesTheClubsMembers() throws Exception {
        StartApp.mainScreen("sam@riverside.test", "sam-pass");
        // Another account patches the event to start now, to the millisecond, and the signed-in
        // member gets a live notification.
        StartApp.api("PATCH", "events/e1", StartApp.signIn(server.apiUrl(), "alex@riverside.test", "alex-pass"),
                new org.json.JSONObject().put("startDateTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString()));

        Notification shown = shown().get(0);
        assertEquals(app.getString(R.string.push_available_live), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Riverside derby is live now", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping this notification starts EventAcquiringService, not an activity.
        assertEquals(com.syvonex.player.service.EventAcquiringService.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void newTokenReplacesTheOldAndSignedOutPhoneDropsIt() throws Exception {
        ActivityController<NavigationActivity> navigation = StartApp.mainScreen("alex@riverside.test", "alex-pass");
        // The token from before the refresh, compared with the stored one below.
        String old = FirebaseInstanceId.getInstance().getToken();

        // A new token (onNewToken): the server swaps it for the old one, so the push reaches the phone.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // Lets the new-token handling run to a settled state before the stored token is checked.
        StartApp.settle(navigation.get());
        // GcmTokenStore, read from the app settings, must hold a token other than the old one.
        assertNotEquals(old, new GcmTokenStore(app.getComponent().getSettings()).getActiveToken());
        assertEquals(200, call("GET", "users/me/test-pn", "alex@riverside.test", "alex-pass"));
        // Exactly one notification is shown: the push reached the phone under the new token.
        assertEquals(1, shown().size());

        // Signed out on the phone while the server still pushes: notifications go, the token is dropped.
        app.getComponent().getAuthStorage().clearAccessToken();
        assertEquals(200, call("GET", "users/me/test-pn", "alex@riverside.test", "alex-pass"));
        StartApp.settle(navigation.get());
        // After settling, the signed-out phone holds no notifications.
        assertTrue(notifications().isEmpty());
        // The server now answers 404 for the test push, so the token is gone there too.
        assertEquals(404, call("GET", "users/me/test-pn", "alex@riverside.test", "alex-pass"));
    }

    /** A request from the user's other phone; answers the status. */
    private int call(String method, String path, String email, String password) throws Exception {
        // Each call signs in anew to get a bearer token for the given account, as another device
        // would.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + StartApp.signIn(server.apiUrl(), email, password));
        // getResponseCode sends the request and waits for the status; no body is read.
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }

    private List<Notification> notifications() {
        // All notifications the shadow NotificationManager currently holds.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notifications shown once the push has come in (main looper and the service's sender thread). */
    private List<Notification> shown() throws Exception {
        // Blocks until at least one notification is present, since the push arrives off the test
        // thread.
        StartApp.waitFor(() -> !notifications().isEmpty());
        return notifications();
    }
}
