/*
 * Covers logging out from the profile menu, being logged out when the server refuses the token,
 * and how the start screen reacts to the connection. Tests start on a signed-in main screen from
 * StartApp.mainScreen and act through views, popups and dialogs. They then check the started
 * intent, the auth storage, the posted notifications and, through StartApp.api, the server.
 * Finished downloads survive logout in the static Realm file and show again in My area after the
 * next sign-in. Offline and online are played by changing the ConnectivityManager shadow's active
 * network and broadcasting CONNECTIVITY_ACTION.
 */
package com.syvonex.player.ui.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.ui.login.app_v2.LoginEmailFragment;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.login.app_v2.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out: Robin leaves the app on this phone; the phone's downloads stay. Also the start screen's network awareness. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutTest {

    /**
     * Unlike the sign-in rules this one doesn't call policyAccepted, so the network test marks the
     * policy itself.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/logout/logout-data.json");
    /**
     * The application gives the component, auth storage and system services that the tests check.
     */
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    /** The profile's name menu, Log out, OK: the start screen, the session and the phone's push registration gone. */
    @Test
    public void logoutFromTheProfileMenuShowsTheStartScreen() throws Exception {
        // mainScreen gives an ActivityController; get returns the signed-in activity.
        NavigationActivity main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        // A second token for the same account lets the test talk to the server as the user, apart
        // from the app.
        String token = StartApp.signIn(app.getComponent().getApiHelper().getApiUrl(), "robin@riverside.test", "robin-pass");
        // The test-pn call makes the server push to the phone; waiting for a notification shows
        // the phone's push registration is in place before logout.
        StartApp.api("GET", "users/me/test-pn", token, null);
        StartApp.waitFor(() -> !notifications().isEmpty());

        // My area holds the user-name view that opens the profile menu.
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        main.findViewById(R.id.user_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name menu is a popup window whose content is a ListView.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Log out must be the first item, because the click below picks position 0.
        assertEquals(app.getString(R.string.label_log_out), String.valueOf(menu.getAdapter().getItem(0)));
        // The click passes the adapter's own view and id for row 0, as a real tap would.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getAdapter().getItemId(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Settle returns the intent the main screen started when it logged out.
        Intent start = StartApp.settle(main);
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The start screen opens in a new task, so clearing the task also takes the signed-in screens.
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking compares just these two flags, so other flags on the intent don't matter.
        assertEquals(newClearedTask, start.getFlags() & newClearedTask);
        assertNull(app.getComponent().getAuthStorage().getAccessToken());
        // Logout also clears the notifications already on the phone.
        assertTrue(notifications().isEmpty());
        // api fails with "METHOD path: status" for an error status; 404 shows the server no longer
        // has this phone's push registration.
        AssertionError noDevice = assertThrows(AssertionError.class, () -> StartApp.api("GET", "users/me/test-pn", token, null));
        assertEquals("GET users/me/test-pn: 404", noDevice.getMessage());
    }

    /**
     * The server refuses the session (401) on the main screen: logged out, the finished download kept
     * in the static Realm; Robin signs in again and My area lists it, copied back.
     */
    @Test
    public void rejectedSessionLogsOutKeepingDownloadsForTheNextSignIn() throws Exception {
        // The controller is kept so this screen can be finished after the start screen shows.
        ActivityController<NavigationActivity> first = StartApp.mainScreen("robin@riverside.test", "robin-pass");
        NavigationActivity main = first.get();
        // A finished download (downloadId 0) of the cup final's HD file, on the phone.
        File file = new File(app.getFilesDir(), "final-hd.mp4");
        Files.write(file.toPath(), "cup final, HD".getBytes(StandardCharsets.UTF_8));
        EventModel download = new EventModel();
        // The key combines the download label, the event id and the stream type, matching how the
        // app keys a downloaded HD video.
        download.setKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, "e1", StreamType.HD));
        download.setHdLocalPath(file.getPath());
        download.setUniqueId("e1");
        // The label is what the static-Realm query below filters on.
        download.setEventLabel(EventLabel.DOWNLOADED_VIDEOS.getValue());
        download.setName("Riverside cup final");
        download.setPaymentOption("free");
        download.setStartDate(new java.util.Date(java.time.Instant.parse("2026-05-09T15:00:00Z").toEpochMilli()));
        download.setEndDate(new java.util.Date(java.time.Instant.parse("2026-05-09T16:45:00Z").toEpochMilli()));
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyToRealm inside a transaction writes the record into the default Realm, the one a
            // logout empties.
            realm.executeTransaction(r -> r.copyToRealm(download));
        }

        // A token the server doesn't know makes the next request come back 401.
        app.getComponent().getAuthStorage().setAccessToken("revoked-elsewhere");
        main.findViewById(R.id.action_feed_my_area).performClick();

        // The main screen finishes on the logout event (Tag2), then the logout opens the start screen.
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda, which can only capture effectively final
        // locals; waitFor polls until something is started.
        StartApp.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(StartActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Opens the static file by name to see what logout kept apart from the default Realm.
        RealmConfiguration staticFile = new RealmConfiguration.Builder().name("static_syvonex.realm").schemaVersion(34).build();
        try (Realm kept = Realm.getInstance(staticFile)) {
            List<EventModel> downloads = kept.where(EventModel.class).equalTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue()).findAll();
            // Exactly one kept download: the one written above, not a copy per step.
            assertEquals(1, downloads.size());
            assertEquals("Riverside cup final", downloads.get(0).getName());
        }

        // The start screen shows, the finished main screen goes and with it the default Realm; Robin signs in again.
        StartActivity start = (StartActivity) StartApp.show(Robolectric.buildActivity(StartActivity.class, next[0]));
        // Finishing the first main screen lets the default Realm it held go.
        StartApp.finished(first);
        StartApp.settle(start);
        try (Realm emptied = Realm.getDefaultInstance()) {
            // After logout the default Realm holds no events, so whatever shows later was copied
            // back.
            assertEquals(0, emptied.where(EventModel.class).findAll().size());
        }
        View form = StartApp.fragment(start, LoginEmailFragment.class).getView();
        ((EditText) form.findViewById(R.id.email_input)).setText("robin@riverside.test");
        ((EditText) form.findViewById(R.id.password_input)).setText("robin-pass");
        form.findViewById(R.id.login_button).performClick();
        // A normal sign-in through the form must lead to the main screen again.
        Intent signedIn = StartApp.settle(start);
        assertEquals(NavigationActivity.class.getName(), signedIn.getComponent().getClassName());
        // The new main screen is built from that intent so its tabs can be used.
        NavigationActivity again = (NavigationActivity) StartApp.show(Robolectric.buildActivity(NavigationActivity.class, signedIn));
        StartApp.settle(again);
        again.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(again);
        // Tab 1 is the downloads tab in My area.
        again.getTabLayout().getTabAt(1).select();
        StartApp.settle(again);
        // The name showing up proves the download was copied back from the static Realm.
        StartApp.waitFor(() -> StartApp.texts(again.getWindow().getDecorView()).contains("Riverside cup final"));
    }

    /** The start screen follows the connection: offline, sign-in says so; back online, it signs in. */
    @Test
    public void signInWaitsForTheNetwork() throws Exception {
        // Marked directly because this class's server rule doesn't accept the policy.
        PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
        StartActivity start = StartApp.startScreen();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved to restore later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A null active network plus the broadcast makes the app's receivers see the phone as
        // offline.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idle to deliver the broadcast before the form is used.
        shadowOf(Looper.getMainLooper()).idle();
        View form = StartApp.fragment(start, LoginEmailFragment.class).getView();
        ((EditText) form.findViewById(R.id.email_input)).setText("robin@riverside.test");
        ((EditText) form.findViewById(R.id.password_input)).setText("robin-pass");
        form.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last toast is compared, so earlier toasts don't matter.
        assertEquals(app.getString(R.string.error_network_not_available_message), StartApp.toasts().get(StartApp.toasts().size() - 1));
        // Offline, no activity is started.
        assertNull(shadowOf(start).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The broadcast tells the start screen the connection is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The same form, tapped again, now signs in.
        form.findViewById(R.id.login_button).performClick();
        assertEquals(NavigationActivity.class.getName(), StartApp.settle(start).getComponent().getClassName());
    }

    /**
     * Lists every notification posted through the shadowed notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
