/*
 * Drives e-mail sign-up under Robolectric against a local server seeded from the sign-up data
 * file. The test selects the sign-up tab, fills the fields and picks a country through the picker
 * dialog. It then taps sign up and checks the welcome fragment, the new account on the server and
 * the user saved in the default Realm. Continuing leads to the club invitations screen, which
 * moves on to the main screen. The helpers drain the main looper after each step and wait on the
 * wall clock between taps.
 */
package com.syvonex.player.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;
import com.syvonex.player.ui.login.app_v2.SignUpFragment;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.login.app_v2.WelcomeScreenFragment;
import com.syvonex.player.ui.login.country_picker.CountryPickerDialog;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;
import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up with e-mail and the welcome screen, from the start screen, on the club server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    /**
     * A per-test rule, so the account created here is gone before the next test.
     */
    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/signup/signup-data.json").policyAccepted();
    /**
     * The application gives access to the API URL the app itself uses.
     */
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    @Test
    public void signUpWelcomesAndContinuesToMainScreen() throws Exception {
        StartActivity start = StartApp.startScreen();
        View form = signUpForm(start);
        fill(form, "Alex Winger", "alex@riverside.club", "wing-pass1", "wing-pass1");
        // "Germ" narrows the picker's list so that its first row is Germany.
        pickCountry(start, form, "Germ");
        // The field shows the country's name, while the saved user holds its code, "DE".
        assertEquals("Germany", text(form, R.id.country_input));
        click(form, R.id.sign_up_button);

        // The welcome screen is a fragment in the same activity, so no activity is started and
        // settle gives null.
        assertNull(StartApp.settle(start));
        assertTrue(StartApp.fragment(start, WelcomeScreenFragment.class).isVisible());
        // Signing in straight against the app's API URL shows the server stored the account with
        // this password.
        assertNotNull(StartApp.signIn(app.getComponent().getApiHelper().getApiUrl(), "alex@riverside.club", "wing-pass1"));
        try (Realm realm = Realm.getDefaultInstance()) {
            UserInfoModel user = new ClubRealmStore(realm).getCurrentUserInfo();
            assertEquals("Alex Winger", user.getFullName());
            assertEquals("DE", user.getCountryCode());
        }

        // Continue: offline mode sends the new user through the invitations screen, which has none.
        StartApp.fragment(start, WelcomeScreenFragment.class).getView().findViewById(R.id.continueButton).performClick();
        Intent next = StartApp.settle(start);
        assertEquals(ClubsInviteActivity.class.getName(), next.getComponent().getClassName());
        // The invitations screen is built from the returned intent and shown, so its own logic
        // runs.
        Activity invite = StartApp.show(Robolectric.buildActivity(ClubsInviteActivity.class, next));
        // With no invitations, it goes straight on to the main screen.
        assertEquals(NavigationActivity.class.getName(), StartApp.settle(invite).getComponent().getClassName());
    }

    /** Taps the sign-up tab; the form is found through its fragment (the login page shares its ids). */
    private static View signUpForm(StartActivity start) {
        ((TabLayout) start.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Idling the main looper finishes the pager's switch before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SignUpFragment signUp = StartApp.fragment(start, SignUpFragment.class);
        // The user-visible hint is set on the page the pager shows, so this proves the sign-up
        // page is current.
        assertTrue(signUp.getUserVisibleHint());
        return signUp.getView();
    }

    /**
     * Fills the four text fields, with no taps or waits.
     */
    private static void fill(View form, String name, String email, String password, String repeat) {
        ((EditText) form.findViewById(R.id.name_input)).setText(name);
        ((EditText) form.findViewById(R.id.email_input)).setText(email);
        ((EditText) form.findViewById(R.id.password_input)).setText(password);
        ((EditText) form.findViewById(R.id.confirm_password_input)).setText(repeat);
    }

    /** Taps the country field, searches the picker and taps the first country it lists. */
    private static void pickCountry(StartActivity start, View form, String search) throws InterruptedException {
        // click already idles and waits, so the picker dialog is open by the next line.
        click(form, R.id.country_input);
        // The picker is a dialog fragment, found by the tag it was shown with.
        CountryPickerDialog picker = (CountryPickerDialog) start.getSupportFragmentManager().findFragmentByTag("country_code_picker");
        ((EditText) picker.getView().findViewById(R.id.country_code_picker_search)).setText(search);
        // Idle so the search filter has refreshed the list before row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.getView().findViewById(R.id.country_code_picker_listview);
        // The row view for position 0 is built from the adapter, so the click works even if the
        // list has no children laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pause after picking keeps the next tap from falling inside the form's wait.
        Thread.sleep(550);
    }

    /** A tap, then the half second (on the wall clock) the form waits before it takes another. */
    private static void click(View form, int id) throws InterruptedException {
        form.findViewById(id).performClick();
        // Runs the tap's queued main-thread work before the wall-clock pause.
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeping is needed because idling the looper does not move real time forward.
        Thread.sleep(550);
    }

    private static String text(View form, int id) {
        // Works for EditText too, which extends TextView.
        return ((TextView) form.findViewById(id)).getText().toString();
    }

}
