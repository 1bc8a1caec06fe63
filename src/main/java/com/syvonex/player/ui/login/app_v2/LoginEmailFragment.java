/*
 * Email login screen: it validates an email and a password, then sends the login presenter a
 * LoginData with a device token. It also offers a Facebook button and a link to the reset-password
 * screen. The arguments decide whether the Facebook button, the "or" label and the reset link are
 * shown, or a text view appears in their place. The host activity must be an
 * AuthenticationProvider, and the fragment is registered as its callback while its view exists. A
 * login click either submits at once or starts the login executor so that onAuthReady submits
 * later; after the first click each edit revalidates the fields.
 */
package com.syvonex.player.ui.login.app_v2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.presentation.auth.AuthExecutor;
import com.syvonex.player.presentation.auth.LoginPresenter;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;
import com.syvonex.player.ui.login.ResetPasswordActivity;

import syvonex.socialgoal.R;

public class LoginEmailFragment extends BaseFragment implements AuthCallback {

    public static final String TAG = LoginEmailFragment.class.getSimpleName();
    @BindView(R.id.sign_up_with_facebook)
    Button signUpWithFacebook;
    @BindView(R.id.label_or)
    TextView labelOr;
    @BindView(R.id.email_input)
    CustomEditText emailInput;
    @BindView(R.id.password_input)
    CustomEditText passwordInput;
    @BindView(R.id.login_button)
    Button loginButton;
    @BindView(R.id.reset_password)
    TextView resetPasswordButton;
    @BindView(R.id.root_scroll_view)
    ScrollView rootScrollView;
    @BindView(R.id.powered_by_logo)
    View poweredBy;
    @BindView(android.support.v4.R.id.text)
    TextView text;
    /**
     * Its registration flag decides whether the powered-by logo is shown, and with it the scroll
     * view's bottom margin.
     */
    private final AuthConfig authConfig = new LocalAuthConfig();
    private ToastProvider toaster;
    private AuthenticationProvider authenticationProvider;
    private LoginPresenter presenter;
    private TextWatcher textWatcher;
    /**
     * Error message string resource chosen by the last validateInput call; null means the input
     * passed.
     */
    private Integer errorMessageRes;
    /**
     * Turned on by the first login click and kept across recreation; while it is false, edits do
     * not flag fields.
     */
    private boolean interactiveHighlight = false;
    /**
     * Stays true when the fragment has no arguments; otherwise it is taken from them in
     * onCreateView.
     */
    private boolean facebookEnabled = true;

    public static LoginEmailFragment createDefault() {
        // Equivalent to newInstance(true): Facebook login, the "or" label and the reset link are
        // visible.
        return newInstance(true);
    }

    public static LoginEmailFragment newInstance(boolean facebookAvailable) {
        LoginEmailFragment fragment = new LoginEmailFragment();
        Bundle args = new Bundle();
        args.putBoolean("facebook_enabled", facebookAvailable);
        fragment.setArguments(args);
        return fragment;
    }

    public AuthExecutor getExecutorType() {
        return AuthExecutor.LOGIN_EXECUTOR;
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public boolean handlesExecutor(AuthExecutor executorType) {
        return AuthExecutor.LOGIN_EXECUTOR.equals(executorType);
    }

    @Override
    public void onAuthFailed() {
        Log.d(TAG, "onAuthFailed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate rather than onCreateView; submitLogin relies on it being set before
        // any click.
        toaster = getCommonFactory().getToastProvider();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_login_email, container, false);
        setUnbinder(ButterKnife.bind(this, rootView));

        Bundle args = getArguments();
        if (args != null) {
            // getBoolean returns false when the key is missing, so a bundle without this key hides
            // the Facebook controls.
            facebookEnabled = args.getBoolean("facebook_enabled");
            signUpWithFacebook.setVisibility(facebookEnabled ? View.VISIBLE : View.GONE);
            labelOr.setVisibility(facebookEnabled ? View.VISIBLE : View.GONE);
            resetPasswordButton.setVisibility(facebookEnabled ? View.VISIBLE : View.GONE);
            // The text view is the inverse of the other three: it is shown only when Facebook is
            // off.
            text.setVisibility(facebookEnabled ? View.GONE : View.VISIBLE);
        }

        // Only the email field gets the character filter; the password field accepts any input.
        emailInput.setFilters(new InputFilter[]{ValidationUtils.formatCharFilter});

        // Visibility must be set before the margin below, which reads it to decide between zero
        // and the measured height.
        poweredBy.setVisibility(authConfig.isRegistrationEnabled() ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams rootScrollViewLayoutParams = (FrameLayout.LayoutParams) rootScrollView.getLayoutParams();
        // Sets the scroll view's bottom margin to the logo's height, so the logo does not cover
        // the content. The other margins are kept. The logo is not laid out yet, so it is measured
        // here; a hidden logo takes no room.
        poweredBy.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: a visible logo measuring 120 px gives a bottom margin of 120, while the left,
        // top and right margins keep their current values.
        rootScrollViewLayoutParams.setMargins(rootScrollViewLayoutParams.leftMargin, rootScrollViewLayoutParams.topMargin, rootScrollViewLayoutParams.rightMargin, poweredBy.getVisibility() == View.GONE ? 0 : poweredBy.getMeasuredHeight());

        FragmentActivity activity = getActivity();
        // A host that is not an AuthenticationProvider fails fast, since login, Facebook login and
        // the network checks all go through it.
        if (activity instanceof AuthenticationProvider) {
            authenticationProvider = (AuthenticationProvider) activity;
            authenticationProvider.registerCallback(this);
            presenter = authenticationProvider.getLoginPresenter();
        } else
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");

        if (savedInstanceState != null) {
            interactiveHighlight = savedInstanceState.getBoolean("use_interactive_highlight");
            revalidateIfHighlighted();
        }
        // One watcher serves both fields, so an edit to either one revalidates the whole form.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                revalidateIfHighlighted();
            }
        };
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the same watcher instance added in onCreateView and unregisters the callback
        // before the base class tears down the view.
        emailInput.removeTextChangedListener(textWatcher);
        passwordInput.removeTextChangedListener(textWatcher);
        authenticationProvider.unregisterCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("use_interactive_highlight", interactiveHighlight);
    }

    @OnClick({R.id.sign_up_with_facebook, R.id.login_button, R.id.reset_password})
    public void onViewClicked(View view) {
        // Clicks that arrive while the fragment is not attached are only logged, since
        // startActivity and the provider calls need an attached fragment.
        if (isAdded()) {
            switch (view.getId()) {
                case R.id.sign_up_with_facebook:
                    if (authenticationProvider != null)
                        authenticationProvider.startFacebookLogin();
                    else
                        Log.e(TAG, " Cant login using facebook; authenticationProvider == null");
                    break;
                case R.id.login_button:
                    submitLogin();
                    break;
                case R.id.reset_password:
                    // Builds the intent for ResetPasswordActivity with the Facebook SDK's
                    // application context.
                    startActivity(new Intent(com.facebook.FacebookSdk.getApplicationContext(), ResetPasswordActivity.class));
                    break;
                default:
                    Log.e(TAG, "Undefined view; id = " + view.getId());
            }
        } else
            Log.e(TAG, " Current fragment not isn't initialized");
    }

    @Override
    public void onAuthReady() {
        // Reached through the AuthCallback registration once the login executor is ready.
        submitLoginRequest();
    }

    /**
     * Runs all checks without stopping early: the first failure picks the message and later ones
     * only add highlights. Example: with both fields empty, the message is error_input_fill_form
     * and both fields are marked. With a valid email and a blank password, the message is
     * error_input_password_too_short.
     */
    private boolean validateInput() {
        // Reset so that a previous failure does not carry into this result.
        errorMessageRes = null;
        if (TextUtils.isEmpty(emailInput.getText().toString()) && TextUtils.isEmpty(passwordInput.getText().toString())) {
            highlightInvalid(emailInput);
            highlightInvalid(passwordInput);
            errorMessageRes = R.string.error_input_fill_form;
        }
        // Runs even after the empty-form case, so the email field's highlight always follows its
        // current text.
        if (!ValidationUtils.matchesEmail(emailInput.getText().toString())) {
            highlightInvalid(emailInput);
            if (errorMessageRes == null)
                errorMessageRes = R.string.error_input_email_not_valid;
        } else {
            clearInvalid(emailInput);
        }
        // The password only has to be non-blank here, with no length rule; the too-short message
        // is reused for this case.
        if (!ValidationUtils.isNotBlank(passwordInput.getText().toString())) {
            highlightInvalid(passwordInput);
            if (errorMessageRes == null)
                errorMessageRes = R.string.error_input_password_too_short;
        } else {
            clearInvalid(passwordInput);
        }
        return errorMessageRes == null;
    }

    private void submitLogin() {
        // Set before any check, so from now on each edit revalidates even if this attempt fails.
        interactiveHighlight = true;
        if (authenticationProvider.isNetworkEnabled()) {
            if (validateInput()) {
                authenticationProvider.startGoogleLogin();
                // If authentication is running and the login executor is idle, the request goes
                // out now. If authentication is not running, LOGIN_EXECUTOR is started and
                // onAuthReady sends the request.
                if (authenticationProvider.isAuthenticating()) {
                    if (!authenticationProvider.isExecutorBusy(getExecutorType()))
                        submitLoginRequest();
                } else authenticationProvider.startExecutor(AuthExecutor.LOGIN_EXECUTOR);
            } else {
                // Shows the message picked by validateInput, falling back to a generic wrong-input
                // message if none was set.
                toaster.showDelayed(errorMessageRes != null ? errorMessageRes : R.string.error_wrong_input_message, 1, 0, 0.08f);
            }
        } else {
            toaster.showDelayed(R.string.error_network_not_available_message, 1, 1, 0.08f);
        }
    }

    private void submitLoginRequest() {
        // The fields are read at send time, so text edited after the click but before onAuthReady
        // is what gets sent.
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The device token pairs the active GCM token read from the settings with the device model
        // name.
        LoginData loginData = new LoginData(email, password, new DeviceToken(new GcmTokenStore(getCommonFactory().getSettings()).getActiveToken(), Build.MODEL));
        presenter.loginWithEmail(loginData);
    }

    /**
     * The activated state is what marks a field invalid; views that are not CustomEditText are
     * left untouched.
     */
    private void highlightInvalid(View v) {
        if (v instanceof CustomEditText) {
            v.setActivated(true);
        }
    }

    private void clearInvalid(View v) {
        if (v instanceof CustomEditText) {
            v.setActivated(false);
        }
    }

    /**
     * Runs only after the first login click, so fields are not flagged while they are still being
     * filled in.
     */
    private void revalidateIfHighlighted() {
        if (interactiveHighlight) {
            validateInput();
        }
    }
}
