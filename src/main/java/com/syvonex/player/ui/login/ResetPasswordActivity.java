/*
 * Screen where the user enters the email that should receive a password-reset code. Pressing the
 * button checks connectivity and the email format, then hands the address to
 * ResetPasswordPresenter, which answers through showError or showResetEmailSent. Success opens
 * EnterCodeActivity for that email. After the first press, every text change revalidates the field
 * and toggles its activated state, and this mode survives recreation through the saved-instance
 * bundle.
 */
package com.syvonex.player.ui.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;
import com.syvonex.player.core.util.SingleClickTracker;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.presentation.auth.ResetPasswordPresenter;
import com.syvonex.player.presentation.auth.ResetPasswordView;
import com.syvonex.player.ui.NetworkAwareActivity;

import syvonex.socialgoal.R;

public class ResetPasswordActivity extends NetworkAwareActivity implements ResetPasswordView{

    @BindView(R.id.activity_start)
    ConstraintLayout activityStart;

    @BindView(R.id.email_input)
    EditText emailInput;
    @BindView(R.id.reset_password)
    Button resetPassword;

    private ProgressDialog progressDialog;

    private TextWatcher emailWatcher;

    /**
     * False until the first reset press; once true, edits revalidate the email live. Saved and
     * restored across recreation.
     */
    private boolean useInteractiveHighlight = false;
    /**
     * Created lazily on the first accepted submit, then reused with new data; detached in
     * onDestroy.
     */
    private ResetPasswordPresenter sendEmailPresenter;
    /**
     * Gates submits; a press the tracker rejects shows no spinner and sends nothing.
     */
    private SingleClickTracker clickThrottle = new SingleClickTracker(500);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password_login);

        unbinder = ButterKnife.bind(this);

        // Only afterTextChanged acts, so the field is revalidated once per completed edit.
        emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                revalidateIfHighlighted();
            }
        };

        emailInput.addTextChangedListener(emailWatcher);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores live validation mode if the user had already pressed reset before
            // recreation.
            useInteractiveHighlight = savedInstanceState.getBoolean(SavedStateKeys.USE_INTERACTIVE_HIGHLIGHT_KEY);
        }

        // Reapplies the valid or invalid mark to the restored text.
        revalidateIfHighlighted();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, while emailInput is still set.
        emailInput.removeTextChangedListener(emailWatcher);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (sendEmailPresenter != null) sendEmailPresenter.onDetach();

        super.onDestroy();
    }

    @Override
    public void showError(String errorMessage) {
        showProgress(false, null);
        messenger.showText(errorMessage, 1, 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SavedStateKeys.USE_INTERACTIVE_HIGHLIGHT_KEY, useInteractiveHighlight);
    }

    @Override
    public void showResetEmailSent(SendEmailForResetData passwordResetResponseData) {
        // Tracked before navigating. The next screen gets the email from the response data, not
        // from the field.
        getAnalytics().track("ResetPassword");
        showProgress(false, null);
        startActivity(EnterCodeActivity.createIntent(getApplicationContext(), passwordResetResponseData.getEmail()));
    }

    /**
     * Marks the field and returns the verdict in one pass: a failing address activates the field
     * and returns false, a passing one deactivates it and returns true.
     */
    private boolean validateEmail() {
        boolean result = true;
        String email = emailInput.getText().toString();
        if (!ValidationUtils.matchesEmail(email)) {
            markInvalid(emailInput);
            result = false;
        } else {
            markValid(emailInput);
        }
        return result;
    }



    private void submitEmail() {
        if (clickThrottle.isClickAllowedNow()) {

            showProgress(true, null);

            String email = emailInput.getText().toString();
            SendEmailForResetData sendEmailData = new SendEmailForResetData(email);

            // A reused presenter only receives the new email before onAttach.
            if (sendEmailPresenter == null) {
                sendEmailPresenter = new ResetPasswordPresenter(appComponent, this, sendEmailData);
            } else {
                sendEmailPresenter.updateResetData(sendEmailData);
            }
            sendEmailPresenter.onAttach();


        }
    }

    /**
     * Invalid input is shown through the view's activated state, and markValid clears it again.
     */
    private void markInvalid(EditText field) {
        field.setActivated(true);
    }

    private void markValid(EditText field) {
        field.setActivated(false);
    }

    /**
     * Same dialog handling as the code screen, except that cancelling only aborts the presenter's
     * request.
     */
    private void showProgress(boolean show, @Nullable String message) {
        if (show) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (sendEmailPresenter != null) sendEmailPresenter.cancelRequest();
                }
            });
            if (message != null) {
                progressDialog.setMessage(message);
            } else {
                progressDialog.setMessage(getString(R.string.login_start_connecting));
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void revalidateIfHighlighted() {
        // Before the first press, edits never validate, so the field is not flagged while the user
        // is still typing.
        if (useInteractiveHighlight) validateEmail();
    }

    static class SavedStateKeys {
        /**
         * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
         */
        static final String USE_INTERACTIVE_HIGHLIGHT_KEY = "use_interactive_highlight";
    }

    @OnClick(R.id.reset_password)
    void resetPassword() {
        // Set before any check, so even an offline or invalid attempt turns on live validation.
        useInteractiveHighlight = true;
        if (isNetworkEnabled()) {
            if (validateEmail()) {
                submitEmail();
            } else {
                messenger.showDelayed(R.string.error_input_email_not_valid, 1, 0, 0.08F);
            }
        } else {
            messenger.showDelayed(R.string.error_network_not_available_message, 1, 1, 0.08F);
        }
    }


}
