/*
 * Lets a user who has passed a reset-code check set a new password. It validates two password
 * fields, then hands the login presenter a ResetPasswordData built from the reset entity's email,
 * both fields and a device token. The hosting activity must implement AuthenticationProvider; the
 * fragment registers itself as a callback in onCreateView and unregisters in onDestroyView. A
 * click either submits at once or starts this fragment's executor, in which case onAuthReady
 * submits later. After the first click each text change revalidates the fields, and that flag
 * survives recreation through the saved state.
 */
package com.syvonex.player.ui.login.app_v2;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntityParcelable;
import com.syvonex.player.core.api.model.password.reset.ResetPasswordData;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.presentation.auth.AuthExecutor;
import com.syvonex.player.presentation.auth.LoginPresenter;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import syvonex.socialgoal.R;

public class EnterNewPasswordFragment extends BaseFragment implements AuthCallback {

    public static final String TAG = EnterNewPasswordFragment.class.getSimpleName();

    @BindView(R.id.password_input)
    CustomEditText passwordInput;
    @BindView(R.id.confirm_password_input)
    CustomEditText confirmPasswordInput;
    @BindView(R.id.change_password)
    Button changePassword;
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
     * Set on the first click of the change button. Until then typing does not mark fields invalid;
     * afterwards every edit revalidates.
     */
    private boolean interactiveHighlight = false;
    /**
     * Read from the arguments in onCreate; when it is absent, submitResetRequest only logs and
     * sends nothing.
     */
    private CheckResetCodeEntityParcelable resetCodeEntity;

    /**
     * Stores the entity in the arguments bundle under the same key onCreate reads, so it is
     * restored when the system recreates the fragment.
     */
    public static EnterNewPasswordFragment newInstance(CheckResetCodeEntityParcelable resetCodeEntity) {
        EnterNewPasswordFragment fragment = new EnterNewPasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable("reset_password_entity", resetCodeEntity);
        fragment.setArguments(args);
        return fragment;
    }

    public AuthExecutor getExecutorType() {
        return AuthExecutor.RESET_PASSWORD;
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public boolean handlesExecutor(AuthExecutor executorType) {
        // True only for RESET_PASSWORD, the same value getExecutorType returns.
        return AuthExecutor.RESET_PASSWORD.equals(executorType);
    }

    @Override
    public void onAuthFailed() {
        Log.e(TAG, " onAuthFailed ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) resetCodeEntity = args.getParcelable("reset_password_entity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_enter_new_password_login, container, false);
        // The views bound here are read below, so binding comes first; the unbinder is kept
        // through setUnbinder.
        setUnbinder(ButterKnife.bind(this, rootView));
        toaster = getCommonFactory().getToastProvider();

        FragmentActivity activity = getActivity();
        // A host that is not an AuthenticationProvider fails fast here, since clicks, network
        // checks and submission all go through the provider and its presenter.
        if (activity instanceof AuthenticationProvider) {
            authenticationProvider = (AuthenticationProvider) activity;
            authenticationProvider.registerCallback(this);
            presenter = authenticationProvider.getLoginPresenter();
        } else
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");

        if (savedInstanceState != null) {
            // Restores the flag written in onSaveInstanceState, so live revalidation stays on
            // after recreation if the user had already clicked.
            interactiveHighlight = savedInstanceState.getBoolean("use_interactive_highlight");
            revalidateIfHighlighted();
        }
        // One watcher serves both fields, since an edit to either one can change whether they
        // match.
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
        passwordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the same watcher instance added in onCreateView and unregisters the callback
        // before the base class tears down the view.
        passwordInput.removeTextChangedListener(textWatcher);
        confirmPasswordInput.removeTextChangedListener(textWatcher);
        authenticationProvider.unregisterCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("use_interactive_highlight", interactiveHighlight);
    }

    @OnClick(R.id.change_password)
    public void onViewClicked() {
        // Set before any check, so from now on each edit revalidates even if this click fails.
        interactiveHighlight = true;
        // Order: network check, then input validation. After that, if authentication is running
        // and this executor is idle, the request is sent now. If authentication is not running,
        // this fragment's executor is started instead.
        if (authenticationProvider.isNetworkEnabled()) {
            if (validateInput()) {
                authenticationProvider.startGoogleLogin();
                if (authenticationProvider.isAuthenticating()) {
                    if (!authenticationProvider.isExecutorBusy(getExecutorType()))
                        submitResetRequest();
                } else authenticationProvider.startExecutor(getExecutorType());
            } else {
                // Shows the message picked by validateInput, falling back to a generic wrong-input
                // message if none was set.
                toaster.showDelayed(errorMessageRes != null ? errorMessageRes : R.string.error_wrong_input_message, 1, 0, 0.08f);
            }
        } else {
            toaster.showDelayed(R.string.error_network_not_available_message, 1, 1, 0.08f);
        }
    }

    @Override
    public void onAuthReady() {
        // Reached through the AuthCallback registration; submits with the fields' text as it is at
        // this moment.
        submitResetRequest();
    }

    /**
     * Checks the password rule first, then equality. A password that fails isValidPassword marks
     * both fields and stops there, so the mismatch message only appears once the password itself
     * passes. Example: if isValidPassword rejects "abc", then "abc"/"abcd" reports too short, not
     * mismatch, and returns false.
     */
    private boolean validateInput() {
        // Reset so that a previous failure does not carry into this result.
        errorMessageRes = null;
        if (!ValidationUtils.isValidPassword(passwordInput.getText().toString())) {
            highlightInvalid(passwordInput);
            highlightInvalid(confirmPasswordInput);
            if (errorMessageRes == null)
                errorMessageRes = R.string.error_input_password_too_short;
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            highlightInvalid(passwordInput);
            highlightInvalid(confirmPasswordInput);
            if (errorMessageRes == null)
                errorMessageRes = R.string.error_input_password_mismatch;
        } else {
            // Both fields are valid and equal, so the activated state set by any earlier failed
            // check is cleared.
            clearInvalid(passwordInput);
            clearInvalid(confirmPasswordInput);
        }
        return errorMessageRes == null;
    }

    private void submitResetRequest() {
        if (resetCodeEntity != null) {
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            // The device token pairs the active GCM token read from the settings with the device
            // model name.
            ResetPasswordData resetPasswordData = new ResetPasswordData(resetCodeEntity.getEmail(), password, confirmPassword, new DeviceToken(new GcmTokenStore(getCommonFactory().getSettings()).getActiveToken(), Build.MODEL));
            presenter.resetPassword(resetPasswordData);
        } else {
            Log.e(TAG, "Can't reset password; CheckResetCodeEntityParcelable == null");
        }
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
     * Runs only after the user's first click, so fields are not flagged while they are still being
     * filled in.
     */
    private void revalidateIfHighlighted() {
        if (interactiveHighlight) {
            validateInput();
        }
    }
}
