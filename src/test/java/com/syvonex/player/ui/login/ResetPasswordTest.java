/*
 * Walks the reset-password flow from the launcher. The splash leads to the start screen, whose
 * reset link opens the e-mail form; then come code entry and the new-password form. The tests
 * check the success path (the new password signs in on the server and the old one is refused) and
 * the error toasts. The mailed code is read from what the server prints to standard output:
 * sendCode captures System.out into the mail field and mailedCode parses it, so mailedCode needs a
 * previous sendCode for EMAIL. Each screen is built from the intent the previous one started, and
 * show first checks that the intent targets the expected activity.
 */
package com.syvonex.player.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.syvonex.player.StartApp;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.login.app_v2.EnterNewPasswordFragment;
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syvonex.socialgoal.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Reset password with an e-mailed code, from the start screen, on the club server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResetPasswordTest {

    private static final String EMAIL = "fan@riverside.club";

    @Rule
    public final StartApp.Server server = new StartApp.Server("src/test/resources/resetpassword/reset-data.json").policyAccepted();
    private final SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
    /** What the club server printed while the last code was asked for: its mail. */
    private String mail = "";

    @Test
    public void resetPasswordSignsInWithTheNewPassword() throws Exception {
        // sendCode returns the intent started by the reset request; for a known address that
        // intent opens EnterCodeActivity.
        EnterCodeActivity enterCode = show(EnterCodeActivity.class, sendCode(resetScreen(), EMAIL));
        // A valid code leads to the start screen, which hosts the new-password form.
        StartActivity start = show(StartActivity.class, enterCode(enterCode, mailedCode()));
        // The user is quicker than the push token: the reset waits for "registrationCompleted".
        newPassword(StartApp.fragment(start, EnterNewPasswordFragment.class), "new-pass-1", "new-pass-1");

        Intent next = StartApp.settle(start);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(StartApp.toasts().contains(app.getString(R.string.login_resetpass_new_password_created)));
        // The app stores an access token after the reset, and the new password also signs in
        // through the API.
        assertNotNull(app.getComponent().getAuthStorage().getAccessToken());
        assertNotNull(StartApp.signIn(server.apiUrl(), EMAIL, "new-pass-1"));
        assertRefused(EMAIL, "fan-pass");
    }

    @Test
    public void resetErrorsShowTheirMessages() throws Exception {
        ResetPasswordActivity reset = resetScreen();
        // An unknown address starts no activity and shows the unsuccessful-login toast.
        assertNull(sendCode(reset, "nobody@riverside.club"));
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_unsuccessful_login_message)));

        EnterCodeActivity enterCode = show(EnterCodeActivity.class, sendCode(reset, EMAIL));
        // No activity starts after a wrong code.
        assertNull(enterCode(enterCode, "12345")); // the server's codes have six digits
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_please_enter_valid_confirmation_code)));

        // The form refuses a short or unrepeated password before any call: the old one still signs in.
        StartActivity start = show(StartActivity.class, enterCode(enterCode, mailedCode()));
        EnterNewPasswordFragment form = StartApp.fragment(start, EnterNewPasswordFragment.class);
        newPassword(form, "short", "short");
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_input_password_too_short)));
        newPassword(form, "new-pass-1", "new-pass-2");
        assertTrue(StartApp.toasts().contains(app.getString(R.string.error_input_password_mismatch)));
        // No activity was started after the two refused forms.
        assertNull(StartApp.settle(start));
        assertNotNull(StartApp.signIn(server.apiUrl(), EMAIL, "fan-pass"));
    }

    /** From the launcher: the splash opens the start screen, whose reset link opens the reset screen. */
    private ResetPasswordActivity resetScreen() throws Exception {
        Activity splash = StartApp.show(Robolectric.buildActivity(SplashActivity.class, StartApp.launcher()));
        StartActivity start = show(StartActivity.class, StartApp.settle(splash));
        // The reset link sits inside the view of LoginEmailFragment.
        StartApp.fragment(start, LoginEmailFragment.class).getView().findViewById(R.id.reset_password).performClick();
        return show(ResetPasswordActivity.class, StartApp.settle(start));
    }

    /** Types the e-mail and asks for a code; what the club server prints meanwhile is kept as its mail. */
    private Intent sendCode(ResetPasswordActivity screen, String email) throws Exception {
        ((EditText) screen.findViewById(R.id.email_input)).setText(email);
        // System.out is swapped for an auto-flushing stream into a buffer and restored in finally,
        // even if the click or settle throws. The captured text is then echoed to the real output,
        // so it still shows in the log. mail is overwritten on each call, so only the last
        // request's output is kept.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            screen.findViewById(R.id.reset_password).performClick();
            return StartApp.settle(screen);
        } finally {
            System.setOut(out);
            mail = printed.toString();
            out.print(mail);
        }
    }

    private String mailedCode() {
        // The address is quoted so that its dots match literally; group 1 holds the digits, so a
        // line ending in ": 482913" gives 482913.
        Matcher code = Pattern.compile("reset code for " + Pattern.quote(EMAIL) + ": (\\d+)").matcher(mail);
        // When no code is found, the failure message shows everything that was printed.
        assertTrue(mail, code.find());
        return code.group(1);
    }

    private static Intent enterCode(EnterCodeActivity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.enter_code)).setText(code);
        screen.findViewById(R.id.enter_button).performClick();
        return StartApp.settle(screen);
    }

    private static void newPassword(EnterNewPasswordFragment form, String password, String repeated) {
        ((EditText) form.getView().findViewById(R.id.password_input)).setText(password);
        ((EditText) form.getView().findViewById(R.id.confirm_password_input)).setText(repeated);
        form.getView().findViewById(R.id.change_password).performClick();
        // Runs the queued main-looper tasks so that the form's toasts are posted before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRefused(String email, String password) throws Exception {
        // A refused sign-in must throw IllegalStateException; fail throws an AssertionError, which
        // this catch does not take.
        try {
            StartApp.signIn(server.apiUrl(), email, password);
            fail("signed in with " + password);
        } catch (IllegalStateException refused) {
            // the server's 400
        }
    }

    private <A extends Activity> A show(Class<A> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds and shows the activity from the intent, then idles the main looper so that its
        // posted start-up work has run.
        A activity = type.cast(StartApp.show(Robolectric.buildActivity(type, intent)));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

}
