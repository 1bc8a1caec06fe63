/*
 * Drives the sign-in screens under Robolectric against a local server, which the StartApp.Server
 * rule seeds from a JSON data file with the privacy policy already accepted. Each test opens the
 * start activity and types into or taps the login fragment's views. It then calls StartApp.settle
 * and checks the intent that comes back: the navigation screen on success, and null when nothing
 * was started. The session is checked in the app component's auth storage and the user in the
 * default Realm. Facebook sign-in is played by catching the SDK's started-for-result intent and
 * answering it with a result that reflection builds.
 */
package com.syvonex.player.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.ui.login.app_v2.LoginEmailFragment;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.login.app_v2.WelcomeScreenFragment;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

import io.realm.Realm;
import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with e-mail and Facebook sign-in, from the start screen, on the club server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/signin-data.json").policyAccepted();
    /**
     * Robolectric's application instance; the tests reach the auth storage through its component,
     * which is where a successful login leaves its access token.
     */
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();

    @Test
    public void signInWithEmailOpensMainScreen() throws Exception {
        StartActivity start = StartApp.startScreen();
        // The user is quicker than the push token: the login waits for "registrationCompleted".
        LoginEmailFragment form = StartApp.fragment(start, LoginEmailFragment.class);
        // signIn only types and taps; the outcome is read after settle.
        signIn(form, "fan@riverside.club", "fan-pass");

        // The intent that comes back is the activity the start screen moved on to, so its
        // component class tells where sign-in led.
        Intent next = StartApp.settle(start);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // A stored token shows the session was saved, not just that the screen changed.
        assertNotNull(app.getComponent().getAuthStorage().getAccessToken());
        // The Realm instance is closed by try-with-resources, because open Realm instances are
        // counted per thread.
        try (Realm realm = Realm.getDefaultInstance()) {
            // "u1" is the id the data file gives this account, so a wrong user cached locally
            // fails here.
            assertEquals("u1", new ClubRealmStore(realm).getCurrentUserInfo().getId());
        }
    }

    /** The form's bottom margin is the "powered by" logo's height, so the logo covers none of it. */
    @Test
    public void theFormLeavesTheLogoItsRoom() throws Exception {
        View form = StartApp.fragment(StartApp.startScreen(), LoginEmailFragment.class).getView();
        // The height is only non-zero after a layout pass, so this guards against a zero margin
        // matching a zero height and passing for nothing.
        int logo = form.findViewById(R.id.powered_by_logo).getHeight();
        assertTrue(logo > 0);
        // The cast needs the scroll view's parent to hand out margin layout params.
        assertEquals(logo, ((ViewGroup.MarginLayoutParams) form.findViewById(R.id.root_scroll_view).getLayoutParams()).bottomMargin);
    }

    @Test
    public void anAddressWithALongTopLevelDomainSignsIn() throws Exception {
        StartActivity start = StartApp.startScreen();
        // This domain ends in a seven-letter label, which the form's e-mail check must accept for
        // the request to reach the server.
        signIn(StartApp.fragment(start, LoginEmailFragment.class), "coach@riverside.example", "coach-pass");
        assertEquals(NavigationActivity.class.getName(), StartApp.settle(start).getComponent().getClassName());
    }

    @Test
    public void signInErrorsShowTheirMessages() throws Exception {
        StartActivity start = StartApp.startScreen();
        // Settling first lets the start screen's own startup work finish before the form is used.
        StartApp.settle(start);
        LoginEmailFragment form = StartApp.fragment(start, LoginEmailFragment.class);

        // An empty password is refused on the phone, with the too-short message and no token
        // stored.
        signIn(form, "fan@riverside.club", "");
        StartApp.settle(start);
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_input_password_too_short)));
        assertNull(app.getComponent().getAuthStorage().getAccessToken());

        signIn(form, "fan@riverside.club", "wrong-pass");
        // A wrong password reaches the server, but no activity is started, so settle gives null.
        assertNull(StartApp.settle(start));
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_invalid_credentials_message)));

        DeviceToken device = new DeviceToken("push", "phone");
        // Calling the presenter directly skips the form and reaches the server's duplicate-address
        // answer; its toast is compared as a literal, not a string resource.
        start.getLoginPresenter().signUp(new SignUpData("Sam", "DE", "fan@riverside.club", "new-pass1", "new-pass1", null, device, null));
        StartApp.settle(start);
        assertTrue(StartApp.toasts().contains("The e-mail fan@riverside.club is already registered"));

        // An empty e-mail sent straight through the presenter must still end in the wrong-input
        // message and leave no session.
        start.getLoginPresenter().loginWithEmail(new LoginData("", "fan-pass", device));
        StartApp.settle(start);
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_wrong_input_message)));
        assertNull(app.getComponent().getAuthStorage().getAccessToken());
    }

    @Test
    public void facebookSignInOpensMainScreen() throws Exception {
        StartActivity start = StartApp.startScreen();
        // Settle before tapping so the start screen is idle when the Facebook button is pressed.
        StartApp.settle(start);
        // Id "10001" is one the server data already links to an account, so the sign-in goes
        // straight to the main screen.
        assertEquals(NavigationActivity.class.getName(), facebookLogin(start, "10001", "fb-token-10001").getComponent().getClassName());
    }

    @Test
    public void unknownFacebookIdSignsUpAndWelcomes() throws Exception {
        StartActivity start = StartApp.startScreen();
        StartApp.settle(start);
        // An id the server doesn't know ends in a sign-up; the welcome fragment shows in the same
        // activity, so nothing is started and settle gives null.
        assertNull(facebookLogin(start, "20002", "fb-token-20002"));
        assertTrue(StartApp.fragment(start, WelcomeScreenFragment.class).isVisible());
        try (Realm realm = Realm.getDefaultInstance()) {
            // The stored user keeps the provider the account was created with.
            assertEquals("facebook", new ClubRealmStore(realm).getCurrentUserInfo().getProvider());
        }
    }

    /**
     * Taps "sign up with Facebook" and answers the SDK's login screen as it does on a phone: its
     * activity result carries the SDK's LoginClient.Result with the access token Facebook gave.
     */
    private Intent facebookLogin(StartActivity start, String facebookId, String facebookToken) throws Exception {
        // Clearing first makes the next read see only the activity this tap starts.
        shadowOf(start).clearNextStartedActivities();
        StartApp.fragment(start, LoginEmailFragment.class).getView().findViewById(R.id.sign_up_with_facebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(start).getNextStartedActivityForResult();
        // Cleared again so the intent settle finds later comes after the result, not the Facebook
        // login screen.
        shadowOf(start).clearNextStartedActivities();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // The SDK's login request travels inside the started intent under the login fragment's
        // request key.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // getPermissions isn't public, so it is reached by reflection with setAccessible.
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // The token grants exactly the permissions the request asked for and declines none; its
        // expiry and data-access expiry are one hour ahead (3,600,000 ms = 60 × 60 × 1000).
        AccessToken token = new AccessToken(facebookToken, FacebookSdk.getApplicationId(), facebookId,
                (java.util.Collection<String>) permissions.invoke(request), Collections.<String>emptyList(),
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3_600_000L), new Date(), new Date(System.currentTimeMillis() + 3_600_000L));
        // LoginClient.Result's factory is not public; it is static, hence the null receiver when
        // it is invoked.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Bundle extras = new Bundle();
        // The result goes under the key the SDK's login fragment reads back from the activity
        // result.
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Delivered as the Facebook activity's RESULT_OK, so the SDK passes the token to the app's
        // callback.
        shadowOf(start).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        return StartApp.settle(start);
    }

    /**
     * Only types and taps; callers settle the activity themselves.
     */
    private static void signIn(LoginEmailFragment form, String email, String password) {
        ((EditText) form.getView().findViewById(R.id.email_input)).setText(email);
        ((EditText) form.getView().findViewById(R.id.password_input)).setText(password);
        form.getView().findViewById(R.id.login_button).performClick();
    }

}
