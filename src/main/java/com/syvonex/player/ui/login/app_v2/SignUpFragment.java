/*
 * Runs the sign-up form and hands a validated SignUpData to the LoginPresenter supplied by the
 * host activity, which must implement AuthenticationProvider. The fragment registers itself as
 * that provider's AuthCallback when its view is created and unregisters when the view is
 * destroyed. Validation first runs when the sign-up button is tapped. From then on it also runs on
 * every text or checkbox change, marking invalid fields and building SignUpData only when every
 * check passes. The data goes out either directly, if the provider is already authenticating and
 * the sign-up executor is free, or later from onAuthReady after the sign-up executor has been
 * started. The country comes from a picker dialog; its code and the live-validation flag survive
 * recreation through the saved-instance bundle.
 */
package com.syvonex.player.ui.login.app_v2;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.core.util.SingleClickTracker;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.presentation.auth.AuthExecutor;
import com.syvonex.player.presentation.auth.LoginPresenter;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;
import com.syvonex.player.ui.login.country_picker.Country;
import com.syvonex.player.ui.login.country_picker.CountryPickerDialog;
import com.syvonex.player.ui.login.country_picker.CountrySelectListener;

import java.util.ArrayList;

import syvonex.socialgoal.R;

/**
 * {@link Fragment} subclass.
 * Use the {@link SignUpFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SignUpFragment extends BaseFragment implements AuthCallback,
        CountrySelectListener {

    /**
     * Used both as the log tag and as the fragment tag returned by createFragmentTag.
     */
    public static final String TAG = "SignUpFragment";
    /**
     * Set when the picker is shown or reattached in onViewStateRestored, and stays null until
     * then; onCountrySelected dismisses it.
     */
    private CountryPickerDialog countryPickerDialog;
    private ToastProvider toaster;
    /**
     * Built only by validateInput when all checks pass; sendSignUpData logs and returns without
     * sending while this is null.
     */
    private SignUpData signUpData;
    /**
     * Code reported by the picker, while countryInput shows only the country name; it is saved
     * across recreation and passed into SignUpData.
     */
    private String selectedCountryCode;
    /**
     * Stays false until the first sign-up attempt; while false, revalidate does nothing, so fields
     * are not marked while the user first fills the form.
     */
    private boolean interactiveHighlight = false;
    /**
     * Supplies the terms and help URLs that decide whether updateTermsText shows the terms
     * checkbox at all.
     */
    private AuthConfig legalLinks = new LocalAuthConfig();
    /**
     * One watcher shared by all five inputs, kept in a field so onDestroyView can remove exactly
     * this instance.
     */
    private TextWatcher inputWatcher;
    private AuthenticationProvider authenticationProvider;
    /**
     * The presenter obtained from the provider in onCreateView; sendSignUpData calls signUp on it.
     */
    private LoginPresenter commonFactory2;
    /**
     * One tracker shared by the button clicks and both link spans, so a tap on any of them can
     * suppress the others while isClickAllowedNow returns false.
     */
    private SingleClickTracker clickDebouncer = new SingleClickTracker(500);
    /**
     * String resource of the first failed check in validateInput, or null when none failed;
     * attemptSignUp shows it, or a generic message when it is null.
     */
    private Integer errorMessageRes;

    @BindView(R.id.sign_up_with_facebook)
    Button signUpWithFacebook;

    @BindView(R.id.label_or)
    TextView labelOr;

    @BindView(R.id.name_input)
    CustomEditText nameInput;

    @BindView(R.id.email_input)
    CustomEditText emailInput;

    @BindView(R.id.password_input)
    CustomEditText passwordInput;

    @BindView(R.id.confirm_password_input)
    CustomEditText confirmPasswordInput;

    @BindView(R.id.country_input)
    CustomEditText countryInput;

    @BindView(R.id.term_accepted)
    CheckBox termAccepted;

    @BindView(R.id.sign_up_button)
    Button signUpButton;

    @BindView(R.id.terms_info)
    TextView termsInfo;


    public SignUpFragment() {
        super();
    }

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static SignUpFragment newInstance() {
        SignUpFragment signUpFragment = new SignUpFragment();

        Bundle args = new Bundle();
        signUpFragment.setArguments(args);

        return signUpFragment;
    }

    /**
     * attemptSignUp passes this to isExecutorBusy to decide whether it may send directly.
     */
    public AuthExecutor getExecutorType() {
        return AuthExecutor.SIGN_UP_EXECUTOR;
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public boolean handlesExecutor(AuthExecutor executor) {
        return AuthExecutor.SIGN_UP_EXECUTOR.equals(executor);
    }

    @Override
    public void onAuthFailed() {
        // Only logs; the form, its highlights and signUpData stay as they were.
        Log.d(TAG, "onAuthFailed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so attemptSignUp has a toast provider for its error messages.
        toaster = getCommonFactory().getToastProvider();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // Views must be bound before any input below is touched; the unbinder is handed over
        // through setUnbinder.
        setUnbinder(ButterKnife.bind(this, rootView));
        FragmentActivity activity = getActivity();
        // Fails fast with IllegalStateException when the host cannot act as
        // AuthenticationProvider, since sign-up depends on it.
        if (!(activity instanceof AuthenticationProvider)) {
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");
        }
        authenticationProvider = (AuthenticationProvider) activity;
        // Paired with unregisterCallback in onDestroyView, so the registration follows the view
        // lifecycle rather than the fragment's.
        authenticationProvider.registerCallback(this);
        commonFactory2 = authenticationProvider.getLoginPresenter();
        // The same character filter goes on the name and email fields only; the password fields
        // are left unfiltered.
        InputFilter[] inputFilters = {ValidationUtils.formatCharFilter};

        nameInput.setFilters(inputFilters);
        emailInput.setFilters(inputFilters);

        // On recreation the country code and live-validation flag come back first, so revalidate
        // checks the form only if an attempt had already been made.
        if (savedInstanceState != null) {
            selectedCountryCode = savedInstanceState.getString(STATE_SELECTED_COUNTRY);
            interactiveHighlight = savedInstanceState.getBoolean(STATE_USE_INTERACTIVE_HIGHLIGHT);
            revalidate();
        }

        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged acts; the other two callbacks are required by the
                // interface and left empty.
                revalidate();
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };

        // An edit in any of the five inputs triggers revalidate.
        nameInput.addTextChangedListener(inputWatcher);
        emailInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
        confirmPasswordInput.addTextChangedListener(inputWatcher);
        countryInput.addTextChangedListener(inputWatcher);

        // Checkbox toggles also revalidate, including the toggle from the third clickable span and
        // the forced check in updateTermsText.
        termAccepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                revalidate();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The watcher is removed before the views are released, undoing the additions made in
        // onCreateView.
        nameInput.removeTextChangedListener(inputWatcher);
        emailInput.removeTextChangedListener(inputWatcher);
        passwordInput.removeTextChangedListener(inputWatcher);
        confirmPasswordInput.removeTextChangedListener(inputWatcher);
        countryInput.removeTextChangedListener(inputWatcher);

        // Clearing the reference makes later clicks see null and log instead of calling a detached
        // host.
        if (authenticationProvider != null) {
            authenticationProvider.unregisterCallback(this);
            authenticationProvider = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The terms text is rebuilt on every resume, so the link and checkbox visibility follow
        // the current legalLinks URLs.
        updateTermsText();
    }

    /**
     * Any state storage
     */
    private static final String STATE_SELECTED_COUNTRY = "selected_country_code";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String STATE_USE_INTERACTIVE_HIGHLIGHT = "use_interactive_highlight";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The code is stored only once chosen; Bundle.getString returns null for a missing key, so
        // on restore the field stays null.
        if (selectedCountryCode != null) {
            outState.putString(STATE_SELECTED_COUNTRY, selectedCountryCode);
        }
        outState.putBoolean(STATE_USE_INTERACTIVE_HIGHLIGHT, interactiveHighlight);
    }

    /**
     * Callback method for CountryPickerDialog.
     */
    @Override
    public void onCountrySelected(String name, String code) {
        // The name is shown first and the code stored last, so if dismiss throws
        // NullPointerException the exception is printed and selectedCountryCode keeps its previous
        // value.
        try {
            CustomEditText textView = countryInput;
            textView.setText(name);
            countryPickerDialog.dismiss();
            selectedCountryCode = code;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        // The log also includes the currency that CountryPickerDialog reports for the code.
        Log.d(TAG, name + " countryCode= " + code + " currency " + CountryPickerDialog.getCurrency(code));
    }

    @OnClick({R.id.sign_up_with_facebook, R.id.country_input, R.id.sign_up_button})
    public void onViewClicked(View view) {
            // A tap refused by the shared debouncer is dropped before the switch, whichever view
            // it came from.
            if(!clickDebouncer.isClickAllowedNow()){
                return;
            }
        switch (view.getId()) {
            case R.id.sign_up_with_facebook:
                // Facebook sign-up is delegated entirely to the host; once the view is destroyed
                // the provider is null and the tap is only logged.
                if (authenticationProvider != null) {
                    authenticationProvider.startFacebookLogin();
                } else {
                    Log.e(TAG, " Cant login using facebook; authenticationProvider == null");
                }
                break;
            case R.id.country_input:
                openCountryPicker();
                break;
            case R.id.sign_up_button:
                attemptSignUp();
                break;
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After recreation, a picker dialog restored under the tag used in showCountryPicker gets
        // this fragment as its listener again.
        Fragment dialog = getFragmentManager().findFragmentByTag("country_code_picker");
        if (dialog != null) {
            countryPickerDialog = (CountryPickerDialog) dialog;
            countryPickerDialog.setListener(this);
        }
    }

    @Override
    public void onAuthReady() {
        sendSignUpData();
    }

    /**
     * Checks run in a fixed order: name, country, email, password, password match, terms. Each
     * failing field is marked and each passing one cleared, but only the first failure sets
     * errorMessageRes. For example, a blank name and a bad email mark both fields, yet the message
     * stays error_input_fill_form and the method returns false.
     */
    private boolean validateInput() {
        boolean result = true;
        errorMessageRes = null;
        //required
        if(!ValidationUtils.hasNonBlankText(nameInput.getText().toString())){
            result = false;
            highlightField(nameInput);
            errorMessageRes = R.string.error_input_fill_form;
        }else {
            clearFieldHighlight(nameInput);
        }
        // This checks the displayed country name, not selectedCountryCode.
        if (!ValidationUtils.isNonEmptyLogged(countryInput.getText().toString())) {
            result = false;
            highlightField(countryInput);
            if (errorMessageRes == null) {
                errorMessageRes = R.string.error_input_fill_form;
            }
        }else {
            clearFieldHighlight(countryInput);
        }
        if (!ValidationUtils.matchesEmail(emailInput.getText().toString())) {
            result = false;
            highlightField(emailInput);
            if (errorMessageRes == null) {
                errorMessageRes = R.string.error_input_email_not_valid;
            }
        }else {
            clearFieldHighlight(emailInput);
        }
        // When the password itself is invalid, both password fields are marked and the match check
        // is skipped; both are cleared only when the password is valid and equal to the
        // confirmation.
        if (!ValidationUtils.isValidPassword(passwordInput.getText().toString())) {
            result = false;
            highlightField(passwordInput);
            highlightField(confirmPasswordInput);
            if (errorMessageRes == null) {
                errorMessageRes = R.string.error_input_password_too_short;
            }
        } else {
            if(!passwordInput.getText().toString()
                    .equals(confirmPasswordInput.getText().toString())){
                result = false;
                highlightField(passwordInput);
                highlightField(confirmPasswordInput);
                if (errorMessageRes == null) {
                    errorMessageRes = R.string.error_input_password_mismatch;
                }
            }else {
                clearFieldHighlight(passwordInput);
                clearFieldHighlight(confirmPasswordInput);
            }
        }

        // The checkbox is not a CustomEditText, so highlightField would ignore it; its activated
        // state is set directly instead.
        if (!termAccepted.isChecked()) {
            result = false;
            if (errorMessageRes == null) {
                errorMessageRes = R.string.error_terms_of_service_missing;
            }
            termAccepted.setActivated(true);
        }else {
            termAccepted.setActivated(false);
        }
        // SignUpData is built only on success and carries selectedCountryCode, not the displayed
        // name; the three trailing values are null, and sendSignUpData adds the device token
        // later.
        if (result) {
            signUpData = new SignUpData(nameInput.getText().toString(),
                    selectedCountryCode,
                    emailInput.getText().toString(),
                    passwordInput.getText().toString(),
                    confirmPasswordInput.getText().toString(),
                    null, null, null);
        }
        return result;
    }

    private void showCountryPicker(ArrayList<Country> countries) {
        // This can be reached from the countries-load listener, so it does nothing once the
        // fragment is no longer added.
        if (isAdded()) {
            countryPickerDialog = CountryPickerDialog.newInstance(getString(R.string.login_singupemail_select_country),
                    countries);
            // The tag must match the lookup in onViewStateRestored; the listener is set right
            // after show.
            countryPickerDialog.show(getFragmentManager(), "country_code_picker");
            countryPickerDialog.setListener(SignUpFragment.this);
        }
    }

    /**
     * When both URLs are non-blank, it builds a styled sentence with two link phrases and a
     * checkbox toggle over the leading text. Otherwise it hides the checkbox and text and checks
     * the box, so the terms check in validateInput passes.
     */
    private void updateTermsText() {
        final String helpUrl = legalLinks.getHelpUrl();
        final String termsUrl = legalLinks.getTermsUrl();
        if (ValidationUtils.isNotBlank(termsUrl)
                && ValidationUtils.isNotBlank(helpUrl)) {
            SpannableString wordtoSpan = new SpannableString(getString(R.string.login_sign_up_terms_of_service));

            String termsClick = getString(R.string.login_sign_up_terms_of_service_clickable);
            String privacyClick =getString(R.string.login_sign_up_privacy_policy_clickable);

            // Opens termsUrl. It is placed over the terms phrase below.
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(!clickDebouncer.isClickAllowedNow()){
                        return;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                    startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Opens helpUrl. It is placed over the privacy phrase below.
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(!clickDebouncer.isClickAllowedNow()){
                        return;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                    startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Toggles the terms checkbox, so tapping the leading words acts like tapping the box;
            // the checkbox listener then revalidates.
            ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    termAccepted.setChecked(!termAccepted.isChecked());
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Phrases are located case-insensitively, and each end index is start plus phrase
            // length; for example, a privacy phrase of 14 characters found at 25 gives the range
            // 25 to 39.
            int termStartIndex = wordtoSpan.toString().toLowerCase().indexOf(termsClick.toLowerCase());
            int termEndIndex = termStartIndex+ termsClick.length();
            int privacyStartIndex = wordtoSpan.toString().toLowerCase().indexOf(privacyClick.toLowerCase());
            int privacyEndIndex = privacyStartIndex+ privacyClick.length();
            // The toggle span covers everything before the privacy phrase, including the terms
            // phrase when that comes earlier.
            wordtoSpan.setSpan(clickableSpan3, 0, privacyStartIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            wordtoSpan.setSpan(clickableSpan2, privacyStartIndex, privacyEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(clickableSpan1, termStartIndex, termEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), termStartIndex, termEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Colours the whole sentence; the bold spans above mark only the two link phrases.
            wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), 0, wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsInfo.setText(wordtoSpan);
            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            termsInfo.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // With no links to show, the terms step is hidden and treated as accepted.
            termAccepted.setVisibility(View.GONE);
            termAccepted.setChecked(true);
            termsInfo.setVisibility(View.GONE);
        }

    }

    private void attemptSignUp() {
        // Set before validation so that from now on every edit revalidates and updates the field
        // highlights.
        interactiveHighlight = true;
        // With no provider or no network, only the network toast is shown and validation does not
        // run.
        if (authenticationProvider != null && authenticationProvider.isNetworkEnabled()) {
            if (validateInput()) {
                // If authentication is already in progress, the data is sent at once unless the
                // sign-up executor is busy, in which case the tap does nothing. Otherwise the
                // executor is started and sending waits for onAuthReady.
                if (authenticationProvider.isAuthenticating()) {
                    if (!authenticationProvider.isExecutorBusy(getExecutorType())) {
                        sendSignUpData();
                    }
                } else {
                    authenticationProvider.startExecutor(AuthExecutor.SIGN_UP_EXECUTOR);
                }
            } else {
                // Falls back to the generic wrong-input message when no check set errorMessageRes.
                toaster.showDelayed(errorMessageRes!= null ? errorMessageRes : R.string.error_wrong_input_message,
                        1,
                        Toast.LENGTH_LONG,
                        0.08f);
            }
        } else {
            toaster.showDelayed(R.string.error_network_not_available_message,1,
                    Toast.LENGTH_LONG,
                    0.08f);
        }
    }

    private void sendSignUpData() {
        // Guards the onAuthReady path, which can run without a successful validateInput having
        // built signUpData.
        if(signUpData == null || getCommonFactory() == null){
            Log.e(TAG," Critical info is missing. Cant login. SignUpData = " + signUpData + " commonFactory = " + getCommonFactory());
            return;
        }
        // The device token is attached just before sending, from the active stored token and the
        // device model.
        signUpData.deviceToken = new DeviceToken(new GcmTokenStore(getCommonFactory().getSettings()).getActiveToken(),
                android.os.Build.MODEL);
        commonFactory2.signUp(signUpData);
    }

    private void openCountryPicker() {
        FragmentActivity activity = getActivity();
        if(activity == null){
            Log.e(TAG,"Can't get country list; Activity == null ");
            return;
        }
        // The host must be StartActivity here, or the cast throws ClassCastException.
        StartActivity startActivity = (StartActivity)activity;
        final ArrayList<Country> countries = startActivity.getCountries();
        // A cached, non-empty list is shown directly; otherwise the list is loaded, and the picker
        // opens only if the loaded list is not empty.
        if (!countries.isEmpty()) {
            showCountryPicker(countries);
        } else {
            startActivity.loadCountries(new BaseStartActivity.CountriesLoadListener() {
                @Override
                public void onCountriesLoaded(ArrayList<Country> countries) {
                    if (countries.size() != 0) {
                        showCountryPicker(countries);
                    }
                }

                @Override
                public void onCountriesFinished() {

                }
            });
        }
    }

    /**
     * Only CustomEditText fields are marked, by setting them activated; other views are ignored.
     */
    private void highlightField(View view){
        if(view instanceof CustomEditText){
            view.setActivated(true);
        }
    }

    private void clearFieldHighlight(View view){
        if(view instanceof CustomEditText){
            view.setActivated(false);
        }
    }

    /**
     * Validation runs here only after the first sign-up attempt has set interactiveHighlight.
     */
    private void revalidate() {
        if(!interactiveHighlight){
            return;
        }
        validateInput();
    }

}
