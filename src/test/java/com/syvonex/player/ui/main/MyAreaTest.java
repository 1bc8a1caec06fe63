package com.syvonex.player.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import clubserver.ClubServer;
import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J31 My area: Robin's profile page, the avatar dialog's camera, the clubs tab's counts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAreaTest {

    private ClubServer server;
    private SyvonexApplication app;
    private String apiUrl;

    @Before
    public void startServer() throws Exception {
        server = StartApp.serve("src/test/resources/myarea/myarea-data.json");
        app = (SyvonexApplication) RuntimeEnvironment.getApplication();
        apiUrl = app.getComponent().getApiHelper().getApiUrl();
        PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
        app.getComponent().getAuthStorage().setAccessToken(StartApp.signIn(apiUrl, "robin@riverside.test", "robin-pass"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void myAreaShowsTheNameAndTheAvatarAsksTheCameraForAPhoto() throws Exception {
        Activity navigation = myArea();
        assertEquals("Robin Striker", ((TextView) navigation.findViewById(R.id.user_name)).getText().toString());

        // The phone has a camera app; Robin taps the avatar and chooses to take a photo.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        navigation.findViewById(R.id.user_avatar).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(app.getString(R.string.make_photo), items.getAdapter().getItem(1).toString());
        items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));

        // The camera app is asked for a photo at a FileProvider Uri of the app's own.
        ShadowActivity.IntentForResult capture = shadowOf(navigation).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("syvonex.socialgoal.provider", output.getAuthority());
    }

    /** The clubs tab: FC Riverside, which Robin runs, shows its one waiting join request. */
    @Test
    public void clubsTabShowsThePendingCountOfARunClub() throws Exception {
        Activity navigation = myArea();
        ((NavigationActivity) navigation).getTabLayout().getTabAt(2).select();
        StartApp.settle(navigation);
        TextView count = navigation.findViewById(R.id.count_of_notifications);
        assertNotNull(count);
        assertEquals("1", count.getText().toString());
    }

    /** Robin's stored session opens the main screen; the bottom navigation's My area item. */
    private Activity myArea() throws Exception {
        Intent main = StartApp.settle(StartApp.show(Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class))));
        Activity navigation = StartApp.show(Robolectric.buildActivity(NavigationActivity.class, main));
        StartApp.settle(navigation);
        navigation.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(navigation);
        return navigation;
    }
}
