/*
 * Robolectric tests drive team handling in the create-event flow through the real UI. openDetails
 * signs in on the main screen and follows the create button's intent into a CreateEventActivity it
 * builds itself. It then taps the sport, event type and camera steps and picks the first club,
 * which sets the createScreen, create and details fields that every other helper reads; each test
 * must therefore call it first. Team fields are typed into to raise the suggestion popup and the
 * logo dialog, and StartApp.settle follows every action. The outcome is checked on the server:
 * serverLogo queries the teams API as the signed-in user and decodes the stored logo.
 */
package com.syvonex.player.ui.createEvent;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventDetailsFragment;
import com.syvonex.player.ui.createEvent.custom.popup_menu.teams.TeamLogoAdapter;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the club server stand-in with src/test/resources/teams/teams-data.json: Max, an admin of
 * FC Riverside, reaches the details step of a new event from the main screen's create button,
 * searches his club's teams while typing and makes a new team with a logo from the logo dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamsTest {

    /**
     * JUnit applies this rule around each test, built from the teams JSON file this class uses.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/teams/teams-data.json");
    /**
     * Kept so the rotation test can call recreate on the same controller; assigned in openDetails.
     */
    private ActivityController<CreateEventActivity> createScreen;
    /**
     * Reassigned after recreate, which yields a new activity instance whose views the old
     * reference would not reach.
     */
    private CreateEventActivity create;
    /**
     * Root view of the details fragment, taken once in openDetails; type looks its text fields up
     * here.
     */
    private View details;

    /** "U1" lists the club's two teams; a new guest team with a generated logo is made on the server. */
    @Test
    public void searchShowsTheClubsTeamsAndANewTeamGetsAGeneratedLogo() throws Exception {
        openDetails();
        // Typing alone triggers the search, so the popup is read right after the settle in type.
        type(R.id.field_home_team, "U1");
        ListView list = StartApp.popupMenu();
        TeamLogoAdapter teams = (TeamLogoAdapter) list.getAdapter();
        assertEquals(2, teams.getCount());
        // The names are compared as an ordered list, so the adapter's order is asserted as well as
        // its size.
        assertEquals(Arrays.asList("Riverside U19", "Riverside U17"), Arrays.asList(teams.getTeam(0).getName(), teams.getTeam(1).getName()));

        // Leaves the dialog on the icon step, with the second of the four colours chosen.
        View dialog = colourPickedForColts();
        RecyclerView icons = dialog.findViewById(R.id.icons_recycler_view);
        // Picks the fourth icon (index 3) before confirming the dialog.
        icons.getChildAt(3).findViewById(R.id.team_logo_image).performClick();
        dialog.findViewById(R.id.logo_generator_positive_button).performClick();
        StartApp.settle(create);

        Bitmap logo = serverLogo("Riverside Colts");
        // A probe at the horizontal centre and a tenth of the height checks the background colour;
        // the centre probe expects the icon in white.
        assertEquals(Color.parseColor("#1976D2"), logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 10));
        assertEquals(Color.WHITE, logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
        assertEquals("Riverside Colts", ((EditText) details.findViewById(R.id.field_guest_team)).getText().toString());
    }

    /** A gallery logo: the storage permission, the picked image, the cropper's square; the team holds it. */
    @Test
    public void aNewTeamGetsACroppedGalleryLogo() throws Exception {
        // Granted before the flow starts, so the gallery click is expected to start the pick
        // intent rather than ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openDetails();
        type(R.id.field_home_team, "Riverside Colts");
        View dialog = createNewTeam();
        dialog.findViewById(R.id.select_logo_from_gallery).performClick();
        // The same intent object is handed back in receiveResult below, so the result is matched
        // to this request.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // An 80 by 40 red PNG in the app's files directory serves as the picked photo; being wider
        // than tall, it forces the cropper to trim.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result carries a file Uri pointing at the PNG just written.
        shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        StartApp.settle(create);
        // The picked image opens the crop layout inside the same dialog before anything is saved.
        assertTrue(dialog.findViewById(R.id.crop_image_layout).isShown());
        dialog.findViewById(R.id.crop_image_crop).performClick();
        StartApp.settle(create);

        Bitmap logo = serverLogo("Riverside Colts");
        // The 80 by 40 source becomes a square of the shorter side, 40 by 40.
        assertEquals(40, logo.getWidth());
        assertEquals(40, logo.getHeight());
        // Threshold checks on the centre pixel rather than equality leave room for resampling and
        // encoding.
        assertTrue(Color.red(logo.getPixel(20, 20)) > 240 && Color.green(logo.getPixel(20, 20)) < 16);
    }

    /** The generator's chosen colour outlasts a rotation: opened again, it is on the icon step. */
    @Test
    public void theLogoGeneratorKeepsItsColourThroughARotation() throws Exception {
        openDetails();
        colourPickedForColts();

        // recreate stands for a rotation: the activity is rebuilt and its fragments restored.
        create = createScreen.recreate().get();
        StartApp.settle(create);
        // The dialog fragment is looked up again by tag in the details fragment's child manager,
        // because the restored dialog has a new view.
        View dialog = ((DialogFragment) StartApp.fragment(create, CreateEventDetailsFragment.class)
                .getChildFragmentManager().findFragmentByTag("team_logo_dialog_fragment")).getView();
        // Done on the restored dialog goes on to the icon step, whose label proves the chosen
        // colour survived.
        dialog.findViewById(R.id.select_logo_done).performClick();
        StartApp.settle(create);
        assertEquals(create.getString(R.string.create_event_choose_icon),
                ((TextView) dialog.findViewById(R.id.team_logo_generator_label)).getText().toString());
    }

    /** A new guest team "Riverside Colts": the logo generator's four colours, the second one picked, then on to the icons. */
    private View colourPickedForColts() throws Exception {
        type(R.id.field_guest_team, "Riverside Colts");
        View dialog = createNewTeam();
        dialog.findViewById(R.id.select_logo_done).performClick();
        StartApp.settle(create);
        RecyclerView icons = dialog.findViewById(R.id.icons_recycler_view);
        // The generator offers four colours; index 1 is the second.
        assertEquals(4, icons.getChildCount());
        icons.getChildAt(1).findViewById(R.id.team_logo_image).performClick();
        dialog.findViewById(R.id.logo_generator_positive_button).performClick();
        StartApp.settle(create);
        return dialog;
    }

    /** Max's start: the main screen's create button, soccer, game and the camera, then his club. */
    private void openDetails() throws Exception {
        // Signs in with the fixture credentials and returns the main screen's controller.
        ActivityController<NavigationActivity> main = StartApp.mainScreen("max@riverside.test", "max-pass");
        main.get().findViewById(R.id.rootFab).performClick();
        // Robolectric records started activities instead of launching them, so the returned intent
        // is used to build CreateEventActivity by hand.
        Intent opened = StartApp.settle(main.get());
        // The main screen is paused and stopped as it would be when another activity covers it.
        main.pause().stop();
        createScreen = Robolectric.buildActivity(CreateEventActivity.class, opened);
        create = (CreateEventActivity) StartApp.show(createScreen);
        StartApp.settle(create);
        // The steps must be tapped in this order: each step's buttons appear only after the
        // previous choice.
        for (String step : new String[]{"Soccer", "Game", "Panorama camera"}) tap(step);
        details = StartApp.fragment(create, CreateEventDetailsFragment.class).getView();
        details.findViewById(R.id.field_select_club).performClick();
        StartApp.settle(create);
        ListView clubs = StartApp.popupMenu();
        // The club row's view is taken from the adapter, since the popup list may have no laid-out
        // children.
        clubs.performItemClick(clubs.getAdapter().getView(0, null, clubs), 0, 0);
        StartApp.settle(create);
    }

    /** Taps the step button that shows the label. */
    private void tap(String label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Matches may be the label text views themselves, not the clickable step button.
        create.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Climbs the parents of each match until one is a visible sport_type_root; the walk
            // stops when the parent is no longer a View.
            for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getId() == R.id.sport_type_root && v.isShown()) {
                    v.performClick();
                    StartApp.settle(create);
                    return;
                }
            }
        }
        // Reached only when no visible step container holds the label.
        throw new AssertionError("no step " + label);
    }

    private void type(int field, String text) throws Exception {
        EditText edit = details.findViewById(field);
        // Focus comes first, as a user's tap gives it before typing.
        edit.requestFocus();
        edit.setText(text);
        StartApp.settle(create);
    }

    /** The suggestion popup's "create new team" row; the logo dialog it opens. */
    private View createNewTeam() throws Exception {
        // Every child of the latest popup's content that is not the ListView is clicked, which is
        // the header row holding "create new team".
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (!(content.getChildAt(i) instanceof ListView)) content.getChildAt(i).performClick();
        }
        StartApp.settle(create);
        DialogFragment dialog = (DialogFragment) StartApp.fragment(create, CreateEventDetailsFragment.class)
                .getChildFragmentManager().findFragmentByTag("team_logo_dialog_fragment");
        // Fails here if clicking the header row did not open the logo dialog.
        assertNotNull(dialog);
        return dialog.getView();
    }

    /** The team the server holds under that name in Max's club, and its logo file as the server serves it. */
    private static Bitmap serverLogo(String name) throws Exception {
        // The token makes the API call as the signed-in user.
        String token = ((SyvonexApplication) RuntimeEnvironment.getApplication()).getComponent().getAuthStorage().getAccessToken();
        // A one-element array lets the polling lambda hand the result out.
        JSONArray[] teams = new JSONArray[1];
        // Polls until the search returns exactly one team, since the team is created on the server
        // after the UI action returns.
        StartApp.waitFor(() -> {
            try {
                // The name is URL-encoded for the search; the tenant is fixed to the club c1.
                teams[0] = StartApp.api("GET", "teams?tenant=c1&search=" + Uri.encode(name), token, null).getJSONArray("data");
                return teams[0].length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject team = teams[0].getJSONObject(0).getJSONObject("attributes");
        assertEquals(name, team.getString("name"));
        // Follows images, logo, small, url in the team's attributes and decodes the downloaded
        // bytes.
        try (InputStream in = new URL(team.getJSONObject("images").getJSONObject("logo").getJSONObject("small").getString("url")).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
