package com.syvonex.player.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.ui.management.users.club.ClubManagementActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My area (Robin's profile, an avatar from the camera, the tabs) and the My-area half of finding clubs (the
 * clubs tab: the clubs Robin runs, plays at and waits for; manage; join decisions shown).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAreaTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/myarea/myarea-data.json");
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    /** Robin's name and tabs; a photo taken with the camera becomes Robin's picture on the server. */
    @Test
    public void myAreaShowsTheProfileAndAPhotoFromTheCameraBecomesTheAvatar() throws Exception {
        Activity main = myArea();
        assertEquals("Robin Striker", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals(Arrays.asList("Clips", "Downloads", "Clubs"), StartApp.texts(((NavigationActivity) main).getTabLayout()));

        // The phone has a camera app; Robin taps the avatar and chooses to take a photo.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main.findViewById(R.id.user_avatar).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(app.getString(R.string.make_photo), items.getAdapter().getItem(1).toString());
        items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));

        // The camera app writes its 40x30 photo to the app's FileProvider Uri and answers OK.
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("syvonex.socialgoal.provider", output.getAuthority());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

        StartApp.waitFor(() -> StartApp.toasts().contains(app.getString(R.string.message_avatar_changed)));
        String picture = StartApp.api("GET", "users/me", app.getComponent().getAuthStorage().getAccessToken(), null)
                .getJSONObject("data").getJSONObject("attributes").getString("picture");
        assertTrue(picture, picture.startsWith("http://127.0.0.1:" + server.port() + "/media/pictures/u1-"));
        try (InputStream in = new URL(picture).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(40, uploaded.getWidth());
            assertEquals(30, uploaded.getHeight());
        }

        // From the gallery, which answers OK without a picture: nothing is picked and My area stays.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.user_avatar).performClick();
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, items.getAdapter().getItemId(0));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(picture, StartApp.api("GET", "users/me", app.getComponent().getAuthStorage().getAccessToken(), null)
                .getJSONObject("data").getJSONObject("attributes").getString("picture"));
    }

    /** The clubs tab: the club Robin runs with its two waiting requests, the club Robin plays at, the requests; manage opens the club. */
    @Test
    public void clubsTabListsRobinsClubsAndManageOpensTheClub() throws Exception {
        Activity main = clubsTab();
        RecyclerView list = main.findViewById(R.id.user_clubs);
        assertEquals(Arrays.asList("2", "FC Riverside", app.getString(R.string.admin)), StartApp.texts(row(list, "FC Riverside")));
        assertEquals(Arrays.asList(app.getString(R.string.clubs_leave_action), "Hilltop Rovers", app.getString(R.string.club_member)),
                StartApp.texts(row(list, "Hilltop Rovers")));
        assertEquals(Arrays.asList(app.getString(R.string.pending), "Lakeside United", app.getString(R.string.clubs_label_pending)),
                StartApp.texts(row(list, "Lakeside United")));

        row(list, "FC Riverside").performClick();
        Intent manage = StartApp.settle(main);
        assertEquals(ClubManagementActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("c1", ((Club) manage.getParcelableExtra("extra_club")).getClubID());
    }

    /**
     * Decisions on join requests show in the clubs tab: Robin approves Lou on the club's screen and
     * one request is left; Kim approves Robin at Lakeside and rejects Robin at Meadow Town, and the
     * pushes make Lakeside Robin's club and take Meadow Town off the list.
     */
    @Test
    public void joinDecisionsShowInTheClubsTab() throws Exception {
        Activity main = clubsTab();
        RecyclerView list = main.findViewById(R.id.user_clubs);
        row(list, "FC Riverside").performClick();
        Activity club = StartApp.show(Robolectric.buildActivity(ClubManagementActivity.class, StartApp.settle(main)));
        StartApp.settle(club);
        RecyclerView members = club.findViewById(R.id.notification_list);
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView name = members.getChildAt(i).findViewById(R.id.user_name);
            if (name != null && name.getText().toString().equals("Lou Winger")) members.getChildAt(i).findViewById(R.id.approve).performClick();
        }
        StartApp.settle(club);
        StartApp.settle(main);
        assertEquals("1", ((TextView) row(list, "FC Riverside").findViewById(R.id.count_of_notifications)).getText().toString());

        String kim = StartApp.signIn(app.getComponent().getApiHelper().getApiUrl(), "kim@riverside.test", "kim-pass");
        decide(kim, "c3", "approve");
        decide(kim, "c4", "reject");
        StartApp.waitFor(() -> clubNames(list).equals(Arrays.asList("FC Riverside", "Hilltop Rovers", "Lakeside United")));
        assertEquals(app.getString(R.string.club_member), ((TextView) row(list, "Lakeside United").findViewById(R.id.user_status)).getText().toString());
    }

    /** Kim, on her phone, decides Robin's pending request to join the club. */
    private static void decide(String token, String clubId, String status) throws Exception {
        String request = StartApp.api("GET", "clubs/" + clubId + "/request?userId=u1&status=pending", token, null)
                .getJSONArray("data").getJSONObject(0).getString("id");
        StartApp.api("POST", "clubs/" + clubId + "/request/" + request + "/" + status, token, null);
    }

    /** Robin, signed in before, opens the app and taps My area. */
    private Activity myArea() throws Exception {
        Activity main = StartApp.mainScreen("robin@riverside.test", "robin-pass").get();
        main.findViewById(R.id.action_feed_my_area).performClick();
        StartApp.settle(main);
        return main;
    }

    /** My area's Clubs tab, tapped. */
    private Activity clubsTab() throws Exception {
        Activity main = myArea();
        ((ViewGroup) ((NavigationActivity) main).getTabLayout().getChildAt(0)).getChildAt(2).performClick();
        StartApp.settle(main);
        return main;
    }

    private static View row(RecyclerView list, String club) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.club_name);
            if (name != null && club.equals(name.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + club + " in " + StartApp.texts(list));
    }

    private static List<String> clubNames(RecyclerView list) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.club_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}
