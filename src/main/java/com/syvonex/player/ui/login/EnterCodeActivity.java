/*
 * Screen where the user types the password-reset code sent to their email. The email arrives
 * through the intent built by createIntent and feeds both the header, whose prefix is bold, and
 * the resend link, which goes through ResetPasswordPresenter and answers via the ResetPasswordView
 * callbacks. Submitting the code issues a Retrofit checkResetCode call held in resetCall. A single
 * shared progress dialog covers both requests, and cancelling it aborts whichever is pending. A
 * successful check starts a fresh task that carries the parcelled response for setting the new
 * password.
 */
package com.syvonex.player.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.CheckResetCodeMapper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeData;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntity;
import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;
import com.syvonex.player.core.util.SingleClickTracker;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.presentation.auth.ResetPasswordPresenter;
import com.syvonex.player.presentation.auth.ResetPasswordView;
import com.syvonex.player.ui.NetworkAwareActivity;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;
import com.syvonex.player.ui.login.app_v2.BaseStartActivity;

import syvonex.socialgoal.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterCodeActivity extends NetworkAwareActivity implements ResetPasswordView{

    private static final String TAG = "EnterCodeActivity";

    @BindView(R.id.text_label)
    TextView textLabel;

    @BindView(R.id.enter_code)
    CustomEditText enterCode;

    @BindView(R.id.enter_button)
    Button enterButton;

    @BindView(R.id.send_again)
    TextView sendAgain;

    /**
     * Replaced on every showProgress(true, ...) and set to null in onDestroy.
     */
    private ProgressDialog progressDialog;
    // Same email as was used for requesting reset code
    private String email;

    /**
     * Created lazily on the first accepted resend, then reused with updated data; detached in
     * onDestroy.
     */
    private ResetPasswordPresenter sendEmailPresenter;

    /**
     * Latest code-check request; kept so that a new submit, the dialog's cancel action or
     * onDestroy can cancel it.
     */
    private Call<CheckResetCodeEntity> resetCall;
    /**
     * Gates resend taps; a tap the tracker rejects does nothing at all.
     */
    private SingleClickTracker clickThrottle = new SingleClickTracker(500);



    /**
     * Builds the only intent shape onCreate accepts: the email under "email_data_key". A null
     * email makes onCreate log and finish the screen.
     */
    public static Intent createIntent(Context context, String email) {
        Intent emailIntent = new Intent(context, EnterCodeActivity.class);
        emailIntent.putExtra("email_data_key", email);
        return emailIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_code_login);

        // unbinder is declared in the base class. Binding must follow setContentView so that the
        // views exist.
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra("email_data_key");

            String prefix = getString(R.string.login_entercode_page_header_label);
            // Header text is the prefix, a space, then the formatted email text.
            StringBuilder labelTextBuilder = new StringBuilder(prefix);
            labelTextBuilder.append(" ");
            if (email != null) {
                String emailSubString = getString(R.string.login_entercode_email_label, email);
                labelTextBuilder.append(emailSubString);

            } else {
                // Without an email neither the header nor the resend link can work, so the screen
                // reports the problem and closes.
                dataStore.logException(new IllegalStateException(" Missing email in EnterCodeActivity"));
                Log.e(TAG, " Missing email in EnterCodeActivity");
                finish();
            }

            SpannableString confirmationString = new SpannableString(labelTextBuilder);

            // The bold span covers indices 0 up to prefix.length(); e.g. a 12-character prefix is
            // bold over 0-11, and the space and email text stay normal.
            confirmationString.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textLabel.setText(confirmationString);
        } else {
            // Same handling as a missing email, when no intent is present at all.
            dataStore.logException(new IllegalStateException(" Missing intent in EnterCodeActivity"));
            Log.e(TAG, " Missing intent in EnterCodeActivity");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog here stops its window from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (resetCall!=null) {
            // Cancelling here means a late onFailure sees a cancelled request and only logs it.
            resetCall.cancel();
        }

        if (sendEmailPresenter != null) {
            // Detached so the presenter stops calling back into this destroyed view.
            sendEmailPresenter.onDetach();
        }

    }

    /**
     * Presenter callback when the resend fails; the spinner is hidden before the text is shown.
     */
    @Override
    public void showError(String errorMessage) {
        showProgress(false, null);

        messenger.showText(errorMessage, 1, 1);
    }


    /**
     * Presenter callback after a successful resend; the user stays on this screen and only gets a
     * delayed message.
     */
    @Override
    public void showResetEmailSent(SendEmailForResetData passwordResetResponseData) {
        showProgress(false, null);

        messenger.showDelayed(R.string.login_entercode_page_header_label, 0, 1, 0.08F);
    }


    /**
     * Only non-emptiness is checked here; the server decides whether the code is right.
     */
    private boolean isCodeValid() {
        String code = enterCode.getText().toString();
        return ValidationUtils.isNonEmpty(code);
    }


    private void submitCode() {
        // A check still pending is cancelled, so only the newest code can move the user on.
        if (resetCall!=null  && !resetCall.isCanceled()) resetCall.cancel();
        showProgress(true, null);

        ApiHelper api = appComponent.getApiHelper();
        // A UserApi service is built on each submit from the app component's helper and the shared
        // Gson instance.
        UserApi userApi = appComponent.getApiClientFactory().buildService(api, UserApi.class, null, GsonHolder.INSTANCE.getGson(), true);

        String resetCode = enterCode.getText().toString();
        resetCall = userApi.checkResetCode(new CheckResetCodeData(resetCode));

        resetCall.enqueue(new Callback<CheckResetCodeEntity>() {
            // Snapshot of this request. A later submit reassigns resetCall, so the callback tests
            // its own call's cancellation, not the field's.
            final Call<CheckResetCodeEntity> resetRequest = resetCall;

            @Override
            public void onFailure(Call<CheckResetCodeEntity> call, Throwable t) {
                showProgress(false, null);
                // Cancellation from the dialog, a resubmit or onDestroy also arrives here; only a
                // real failure shows the server error.
                if (!resetRequest.isCanceled()) {
                    messenger.showDelayed(R.string.server_error_message, 1, 0, 0.08F);
                    t.printStackTrace();
                } else {
                    Log.e(TAG, " Requesting reset password was canceled ");
                }
            }

            @Override
            public void onResponse(Call<CheckResetCodeEntity> call, Response<CheckResetCodeEntity> response) {
                showProgress(false, null);
                if (response.isSuccessful()) {
                    CheckResetCodeEntity loginResponse = response.body();
                    // The target intent comes from BaseStartActivity; the extras tell it to
                    // continue with the reset, using the parcelled check response.
                    Intent startResetPasswordIntent = BaseStartActivity.handleConnectivity(EnterCodeActivity.this);
                    startResetPasswordIntent.putExtra("reset_password", true);
                    startResetPasswordIntent.putExtra("reset_password_response_data",
                            CheckResetCodeMapper.INSTANCE.toParcelable(loginResponse));
                    // NEW_TASK together with CLEAR_TASK wipes the existing back stack, so Back
                    // from the next screen cannot return to code entry.
                    startResetPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startResetPasswordIntent);
                    finish();
                } else {
                    // Any non-2xx status is shown as a message; the user stays here to retry.
                    showResponseError(response);

                }
            }
        });
    }

    /**
     * Maps the HTTP status to a message: 400 gives the unsuccessful-login text, 422 the
     * wrong-input text, and anything else, e.g. 404 or 500, the enter-valid-code text.
     */
    private void showResponseError(Response<CheckResetCodeEntity> response) {
        int messageId;

        switch (response.code()) {
            case 400:
                messageId = R.string.error_unsuccessful_login_message;
                break;

            case 422:
                messageId = R.string.error_wrong_input_message;
                break;

            default:
                messageId = R.string.error_please_enter_valid_confirmation_code;
        }

        messenger.showDelayed(messageId, 1, 0, 0.08F);
        // The raw response line is logged for diagnosis alongside the message.
        Log.w(TAG, response.raw().toString());
    }



    /**
     * Each show builds a new dialog and first dismisses a still-visible previous one, so spinners
     * never stack. Hiding only dismisses and keeps the reference.
     */
    private void showProgress(boolean show, @Nullable String message) {
        if (show) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            progressDialog = new ProgressDialog(this);
            // Back cancels the dialog, which fires the listener below, while taps outside it are
            // ignored.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Covers both request kinds, because one dialog serves the code check and the
                    // resend.
                    if (resetCall!=null) resetCall.cancel();
                    if (sendEmailPresenter != null) sendEmailPresenter.cancelRequest();
                }
            });

            if (message != null) {
                progressDialog.setMessage(message);
            } else {
                // Every caller here passes null, so this default text is the one shown.
                progressDialog.setMessage(getString(R.string.login_start_connecting));
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @OnClick(R.id.send_again)
    void sendAgain() {
        // Resend needs the email from the intent; without it the screen logs the problem and
        // closes.
        if (email == null) {
            dataStore.logException(new IllegalStateException(" Missing email in EnterCodeActivity"));
            Log.e(TAG, "Can't send code to email. Email lost. ");
            finish();
        } else {
            if (clickThrottle.isClickAllowedNow()) {
                showProgress(true, null);
                SendEmailForResetData postData = new SendEmailForResetData(email);

                // The presenter is reused after the first resend, with only its data replaced.
                if (sendEmailPresenter == null) {
                    sendEmailPresenter = new ResetPasswordPresenter(appComponent, this, postData);
                } else {
                    sendEmailPresenter.updateResetData(postData);
                }
                // onAttach runs on every accepted tap, whether the presenter is new or reused.
                sendEmailPresenter.onAttach();
            }
        }
    }

    @OnClick(R.id.enter_button)
    void enterButton() {
        // Connectivity is checked before the code. Each failing check shows its own delayed
        // message and sends nothing.
        if (isNetworkEnabled()) {
            if (isCodeValid()) {
                submitCode();
            } else {
                messenger.showDelayed(R.string.error_wrong_input_message, 1, 0, 0.08F);
            }
        } else {
            messenger.showDelayed(R.string.error_network_not_available_message, 1, 1, 0.08F);
        }

        // Logged on every tap, whatever branch ran.
        Log.d(TAG, " Code entered");
    }





}
