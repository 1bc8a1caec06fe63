/*
 * Runs the start/login screen that a concrete subclass builds on: onCreate clears stored settings,
 * puts the API environment back to the value from getEnvironment(true), creates the login
 * presenter, and asks for a push token when none has been received. Facebook login, sign-up and
 * deep-link paths all meet at the push token: startExecutor records the pending AuthExecutor and
 * enqueues token work, and a local "registrationCompleted" broadcast then either submits the held
 * Facebook credentials or wakes the one listener that handles that executor. Listeners are held as
 * weak references and hear onAuthFailed on any failure path. When login finishes, openScreen shows
 * a welcome fragment for new users or picks a start tab from the event counters, retrying from
 * onCounterUpdated when the counters are not ready.
 */
package com.syvonex.player.ui.login.app_v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.analytics.ShareAnalyticsTracker;
import com.syvonex.player.auth.LogoutCleaner;
import com.syvonex.player.auth.ShareInfoHelper;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.EnvironmentType;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntityParcelable;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginFacebookData;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.clubs.ClubListPresenter;
import com.syvonex.player.core.presentation.clubs.ClubListView;
import com.syvonex.player.core.presentation.clubs.EmptyClubListView;
import com.syvonex.player.core.presentation.events.EventsCounterListener;
import com.syvonex.player.core.presentation.events.EventsCounterPresenter;
import com.syvonex.player.core.presentation.share.GetSharedClipPresenter;
import com.syvonex.player.core.presentation.share.GetSharedClipView;
import com.syvonex.player.core.presentation.share.ShareEventPresenter;
import com.syvonex.player.core.presentation.share.ShareIdView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.gcm.StoreTokenJobIntentService;
import com.syvonex.player.presentation.auth.AuthExecutor;
import com.syvonex.player.presentation.auth.LoginPresenter;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.NetworkAwareActivity;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.country_picker.Country;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.splash.AboutActivity;
import com.syvonex.player.ui.sport.DefaultTabSelector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import syvonex.socialgoal.R;

/**
 * Subclasses supply createLoginPresenter and onInitialize; onCreate calls them in that order, so
 * the presenter already exists when onInitialize runs and can read it through getLoginPresenter.
 */
public abstract class BaseStartActivity extends NetworkAwareActivity implements EventsCounterListener, GetSharedClipView, ShareIdView, LoginPresenter.AuthCallback, AuthenticationProvider {
    public static final String TAG = "BaseStartActivity";

    /**
     * Passed to the Play Services error dialog and matched in onActivityResult to tell its result
     * apart from the Facebook login result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @BindView(R.id.activity_start)
    ConstraintLayout activityStart;
    @BindView(R.id.fragment_placeholder)
    protected FrameLayout fragmentPlaceholder;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    /**
     * Created on first use in onLoginComplete; openScreen reads its counters and calls
     * onLoginComplete first so it is never null at that point.
     */
    EventsCounterPresenter startupChecker;
    private Settings settings;

    /**
     * Destination after login, set by the deep-link, clip and club-invite paths; it may stay null,
     * and openScreen then falls back to the navigation screen with argument 0.
     */
    private Intent startNextActivityIntent;
    /**
     * Set just before token work is enqueued and cleared by the broadcast receiver and on every
     * onResume, so generateFcmToken never enqueues a second job while one is still waiting.
     */
    protected boolean tokenUpdateInProgress = false;
    /**
     * Created once, in the first generateFcmToken call that gets past its checks; onResume
     * re-registers it and onPause unregisters it, so broadcasts sent while paused are not
     * received.
     */
    private BroadcastReceiver tokenReceiver;
    /**
     * Set by startExecutor and cleared by resetExecutor; the token receiver passes it to
     * isExecutorBusy and notifyWaitingExecutor to choose what runs once the token arrives.
     */
    private AuthExecutor pendingExecutor;
    /**
     * Weak references keep this activity from holding listeners alive; cleared entries are removed
     * lazily whenever the list is walked, and the same listener can be added more than once.
     */
    protected List<WeakReference<AuthCallback>> stateListeners = new LinkedList<>();
    protected CheckResetCodeEntityParcelable resetPasswordResponse;
    /**
     * Starts from the intent extra and is then overridden by the saved-state value when the
     * activity is recreated.
     */
    protected boolean resetPassword = false;
    private ProgressDialog progressDialog;
    protected LocalAuthConfig permissionHelper = new LocalAuthConfig();
    private Handler handler;
    private ShareEventPresenter sharingLoader;

    private GetSharedClipPresenter shareInfoLoader;
    private GcmTokenStore tokenHelper;

    private ClubListPresenter clubsInviteLoader;
    private LoginPresenter loginPresenter;

    public interface CountriesLoadListener {

        void onCountriesLoaded(ArrayList<Country> countries);

        void onCountriesFinished();
    }

    /**
     * One list instance that loadCountries clears and refills; getCountries and the load listener
     * both receive this same object, not a copy.
     */
    ArrayList<Country> countries = new ArrayList<>();

    /**
     * Counts logo taps that arrive within 400 ms of the previous one; resetClickCountTask sets it
     * back to zero once the taps stop.
     */
    private int clickCount = 0;
    private Runnable resetClickCountTask = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    protected abstract void onInitialize();

    protected abstract LoginPresenter createLoginPresenter(LoginPresenter.AuthCallback callback, ServiceLocator appComponent);

    /**
     * NEW_TASK allows the start screen to be launched from a context that is not an activity, and
     * SINGLE_TOP reuses an instance already at the top instead of stacking another.
     */
    public static Intent handleConnectivity(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        // Binding has to follow setContentView so that the bound views exist in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);

        settings = appComponent.getSettings();
        tokenHelper = new GcmTokenStore(settings);

        setupToolbar();

        // Must run before any login callback can arrive, because it creates the callbackManager
        // that onActivityResult forwards to.
        restoreFacebookState(savedInstanceState);

        resetPassword = getIntent().getBooleanExtra("reset_password", false);
        if (savedInstanceState != null) {
            // The saved value wins over the intent extra, and the intent value serves as the
            // default when the bundle has no entry.
            resetPassword = savedInstanceState.getBoolean("reset_password", resetPassword);
        }
        if (resetPassword) {
            // The response data is read from the intent only, even when resetPassword itself came
            // from saved state.
            resetPasswordResponse = getIntent().getParcelableExtra("reset_password_response_data");
        }

        // The current environment and custom URL are read before clearAllData runs and written
        // back after it, so both branches below work from values taken before the clear.
        ApiHelper analytics = appComponent.getApiHelper();
        EnvironmentType currentType = analytics.getEnvironment();
        String customUrl = analytics.getCurrentUrl();

        // This value is applied in both branches; the CUSTOM branch also puts back the URL read
        // above.
        EnvironmentType productionEnvironment = analytics.getEnvironment(true);

        handler = new Handler();

        settings.clearAllData();
        if (currentType == EnvironmentType.CUSTOM) {
            analytics.setEnvironment(productionEnvironment);
            analytics.setCustomUrl(customUrl);
        } else {
            analytics.setEnvironment(productionEnvironment);
        }
        loginPresenter = createLoginPresenter(this, appComponent);
        onInitialize();

        // isAuthenticating returns whether a push token has been received, so token work is
        // started only when none is stored yet.
        if (!isAuthenticating()) {
            generateFcmToken();
        }
        // Passing null fills the list with no callbacks, so later getCountries calls see the
        // sorted list.
        loadCountries(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tokenReceiver != null) {
            // Unregistering first keeps a single registration of the receiver whatever state
            // earlier lifecycle calls left.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                    new IntentFilter("registrationCompleted"));
        }
        // Cleared here because a broadcast sent while paused is missed, which would otherwise
        // block generateFcmToken for good.
        tokenUpdateInProgress = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("reset_password", resetPassword);

        // Id and token are saved only as a pair; restoreFacebookState reads them back as a pair
        // too.
        if (facebookUserToken != null && facebookUserId != null) {
            outState.putString("facebook_user_token", facebookUserToken);
            outState.putString("facebook_user_id", facebookUserId);
        } else {
            Log.e(TAG, "No data for saving");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tokenReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        }
        if (messenger != null) {
            messenger.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenters are detached so their callbacks stop reaching this finished activity; the
        // login request is cancelled before its presenter is detached.
        if (sharingLoader != null) {
            sharingLoader.onDetach();
        }
        if (shareInfoLoader != null) {
            shareInfoLoader.onDetach();
        }
        if (loginPresenter != null) {
            loginPresenter.cancelRequest();
            loginPresenter.detach();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            // On success the token job is enqueued directly; this path does not set
            // tokenUpdateInProgress.
            if (resultCode == RESULT_OK) {
                Intent fcmTokenIntent = new Intent(this, StoreTokenJobIntentService.class);
                StoreTokenJobIntentService.Companion.enqueueWork(this, fcmTokenIntent);
            } else {
                // A failed or cancelled resolution checks again, which can show the dialog once
                // more or finish the activity when the error cannot be resolved.
                if (checkPlayServices(this, PLAY_SERVICES_RESOLUTION_REQUEST)) {
                    Intent fcmTokenIntent = new Intent(this, StoreTokenJobIntentService.class);
                    StoreTokenJobIntentService.Companion.enqueueWork(this, fcmTokenIntent);
                } else {
                    messenger.makeTextToast(getString(R.string.error_play_service_resolution_canceled),
                            1,
                            1,
                            0.08F);
                }
            }
        } else {
            // Only the Facebook login request code is forwarded; other results stop here.
            if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Showing always builds a new dialog and first dismisses one already on screen; hiding only
     * dismisses. A null message uses the default connecting text.
     */
    protected void showProgress(boolean show, String message) {
        if (show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back-cancelling the dialog cancels the presenter's running login request; touches
            // outside the dialog do not cancel it.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (loginPresenter != null) {
                        loginPresenter.cancelRequest();
                    }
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

    protected ArrayList<Country> getCountries() {
        return countries;
    }

    /**
     * Rebuilds the list from every ISO country code, named in the default locale. Sorting uses
     * String.compareTo, so order follows UTF-16 code values, and a name starting with an accented
     * capital goes after one starting with Z. An exception is only printed: onCountriesLoaded is
     * then skipped, but onCountriesFinished is still called whenever a listener is given.
     */
    protected void loadCountries(final CountriesLoadListener listener) {
        countries.clear();
        try {
            for (String countryCode : Locale.getISOCountries()) {
                Locale locale = new Locale("", countryCode);
                Country country = new Country(countryCode, locale.getDisplayCountry());
                countries.add(country);
            }
            Collections.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country lhs, Country rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            if (listener != null) {
                listener.onCountriesLoaded(countries);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (listener != null) {
            listener.onCountriesFinished();
        }
    }

    /**
     * Returns true only for SUCCESS. A resolvable error shows the system dialog with the given
     * request code, or only logs when the activity is going away; an unresolvable one shows a
     * message and finishes the activity. Both return false.
     */
    private boolean checkPlayServices(Activity activity, int PLAY_SERVICES_RESOLUTION_REQUEST) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result)) {
                if (isFinishing() || isDestroyed()) {
                    Log.e(TAG, "PlayServices error. Can't proceed with play services configuration; Activity is destroying");
                    appComponent.getExceptionLogger().logException(new IllegalStateException("PlayServices error. Can't proceed with play services configuration; Activity is destroying"));
                } else {
                    googleApiAvailability.showErrorDialogFragment(activity, result,
                            PLAY_SERVICES_RESOLUTION_REQUEST);
                }
            } else {
                messenger.showDelayed(R.string.error_cannot_login_because_of_play_services,
                        1,
                        1,
                        0.08F);
                Log.i(TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    private void setupToolbar() {
        // The toolbar is installed only when no action bar is already present.
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            setSupportActionBar(toolbar);
            ab = getSupportActionBar();
        }
        if (ab != null) {
            // An empty title keeps the installed toolbar free of the default activity label.
            ab.setTitle("");
        }
    }

    /**
     * Does nothing when social login is disabled, which leaves callbackManager null. Otherwise it
     * registers facebookLoginCallback and restores the id/token pair saved in onSaveInstanceState,
     * or clears both on a fresh start.
     */
    private void restoreFacebookState(Bundle savedInstanceState) {
        if (permissionHelper.isSocialLoginEnabled()) {
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, facebookLoginCallback);

            if (savedInstanceState == null) {
                facebookUserToken = facebookUserId = null;
            } else {
                facebookUserId = savedInstanceState.getString("facebook_user_id");
                facebookUserToken = savedInstanceState.getString("facebook_user_token");
            }
        }
    }

    /**
     * Each tap restarts the 400 ms reset timer. Six taps each under 400 ms apart bring clickCount
     * to 6, which is over 5 and opens the About screen; a seventh quick tap opens it again because
     * the count is only reset by the timer.
     */
    @OnClick(R.id.logo_image)
    public void logoClicked() {
        clickCount++;
        if (clickCount > 5) {
            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
        }
        if (handler != null) {
            handler.removeCallbacks(resetClickCountTask);
            handler.postDelayed(resetClickCountTask, 400);
        }
    }

    /**
     * Sends onAuthFailed to every live listener and removes references whose listener was
     * collected.
     */
    private void notifyListeners() {
        Iterator<WeakReference<AuthCallback>> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<AuthCallback> next = iterator.next();
            AuthCallback authCallback = next.get();
            if (authCallback != null) {
                authCallback.onAuthFailed();
            } else {
                iterator.remove();
            }
        }
    }

    private String facebookUserId;
    private String facebookUserToken;

    protected CallbackManager callbackManager;

    private final FacebookCallback<LoginResult> facebookLoginCallback =
            new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Set<String> permissionsGranted = loginResult.getRecentlyGrantedPermissions();
                    Set<String> permissionsDenied = loginResult.getRecentlyDeniedPermissions();

                    if (!permissionsGranted.contains("email") && permissionsDenied.contains("email")) {
                        messenger.showDelayed(R.string.error_login_with_facebook,
                                1,
                                1,
                                0.08F);
                        return;
                    }

                    showProgress(true, getString(R.string.login_start_sign_up_facebook_progressbar));

                    AccessToken accessToken = loginResult.getAccessToken();
                    facebookUserId = accessToken.getUserId();
                    facebookUserToken = accessToken.getToken();
                    // Without a received push token, the Facebook executor is started to fetch
                    // one, unless a token job is already running; in that case the receiver
                    // submits the login later because the id and token are now stored.
                    if (!isAuthenticating()) {
                        if (!tokenUpdateInProgress) {
                            startExecutor(AuthExecutor.FACEBOOK_LOGIN_EXECUTOR);
                        } else {
                            Log.w(TAG, "Token update in progress. Waiting token for login using Facebook");
                        }
                    } else {
                        // With a token, isExecutorBusy returns true when a stored access token
                        // exists and deletes it first; its success callback then restarts the
                        // Facebook executor, otherwise the login is submitted right away.
                        if (!isExecutorBusy(AuthExecutor.FACEBOOK_LOGIN_EXECUTOR)) {
                            submitFacebookLogin();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, " onCancel");
                    messenger.makeTextToast(getString(R.string.login_start_cancel_while_connecting),
                            1,
                            0,
                            0.08F);
                    showProgress(false, null);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.e(TAG, " onError" + exception.getMessage());
                    messenger.makeTextToast(getString(R.string.error_connecting_facebook),
                            1,
                            0,
                            0.08F);
                    showProgress(false, null);
                }
            };

    /**
     * Builds the request from the configuration locale's country code, the device model, the
     * active push token read through a fresh GcmTokenStore, and the stored Facebook id and token.
     */
    private void submitFacebookLogin() {
        String country = getResources().getConfiguration().locale.getCountry();
        String manufacturer = Build.MODEL;
        GcmTokenStore tokenHelper = new GcmTokenStore(appComponent.getSettings());
        String gcmToken = tokenHelper.getActiveToken();
        DeviceToken deviceToken = new DeviceToken(gcmToken, manufacturer);
        LoginFacebookData requestData = new LoginFacebookData(facebookUserId, facebookUserToken, country, deviceToken);
        loginPresenter.loginWithFacebook(requestData);
    }

    /**
     * Sends onAuthReady only to the first live listener whose handlesExecutor accepts the
     * executor, then stops; collected references passed on the way are removed.
     */
    private void notifyWaitingExecutor(AuthExecutor pendingExecutor) {
        if (pendingExecutor != null) {
            Iterator<WeakReference<AuthCallback>> iterator = stateListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<AuthCallback> next = iterator.next();
                AuthCallback authCallback = next.get();
                if (authCallback != null) {
                    if (authCallback.handlesExecutor(pendingExecutor)) {
                        authCallback.onAuthReady();
                        return;
                    }
                } else {
                    iterator.remove();
                }
            }
        } else {
            Log.i(TAG, "No waiting executors");
        }
    }

    @Override
    public LoginPresenter getLoginPresenter() {
        return loginPresenter;
    }

    private void generateFcmToken() {
        Log.d(TAG, " runFcmTokenGeneration ");
        //Check Google Play Service
        if (checkPlayServices(BaseStartActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST) && !tokenUpdateInProgress) {
            if (tokenReceiver == null) {
                tokenReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The flag is cleared first so a later startExecutor call can request a
                        // token again.
                        tokenUpdateInProgress = false;

                        boolean isReplaceToken = intent.getBooleanExtra("isReplaceToken", false);
                        if (isReplaceToken) {
                            messenger.makeTextToast(intent.getStringExtra("replaceMessage"), 0, 1, 0.08F);
                        }

                        // Held Facebook credentials take priority: when present the login is
                        // submitted, or isExecutorBusy deletes a stored access token and restarts
                        // the executor; otherwise the waiting non-Facebook executor is woken.
                        if (facebookUserId != null && facebookUserToken != null) {
                            if (!isExecutorBusy(pendingExecutor)) {
                                submitFacebookLogin();
                            }
                        } else {
                            notifyWaitingExecutor(pendingExecutor);
                        }
                    }
                };
                LocalBroadcastManager.getInstance(BaseStartActivity.this).registerReceiver(tokenReceiver,
                        new IntentFilter("registrationCompleted"));
            }
            Intent fcmTokenIntent = new Intent(BaseStartActivity.this, StoreTokenJobIntentService.class);
            // Set before enqueueing so no second job can be queued before this one reports back.
            tokenUpdateInProgress = true;
            StoreTokenJobIntentService.Companion.enqueueWork(BaseStartActivity.this, fcmTokenIntent);
        }
    }

    /**
     * The lock makes the lazy creation of startupChecker happen once; onAttach runs only when the
     * counter presenter has no request in flight, so repeated calls do not stack requests.
     */
    @Override
    public void onLoginComplete() {
        if (startupChecker == null) {
            synchronized (this) {
                if (startupChecker == null) {
                    startupChecker = new EventsCounterPresenter(this, appComponent);
                }
            }
        }
        if (!startupChecker.hasPendingRequests()) {
            startupChecker.onAttach();
        }
    }

    /**
     * An empty share result counts as an auth failure for listeners.
     */
    @Override
    public void showEmpty() {
        showProgress(false, null);
        notifyListeners();
    }

    public void resetExecutor() {
        pendingExecutor = null;
        showProgress(false, null);
    }

    @Override
    public void showClip(PersonalClip clip) {
        startNextActivityIntent = EventActivity.IntentFactory.createIntent(this, clip, 1, true, 1);
        openScreen(startNextActivityIntent);
    }

    /**
     * The message is ignored; navigation goes on to the stored destination, which openScreen
     * defaults when null.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        openScreen(startNextActivityIntent);
    }

    @Override
    public boolean isAuthenticating() {
        return tokenHelper.isTokenReceived();
    }

    @Override
    public boolean isExecutorBusy(final AuthExecutor executor) {

        final String token = appComponent.getAuthStorage().getAccessToken();

        if (token != null) {
            LogoutCleaner.INSTANCE.deleteAccessToken(token, new LogoutCleaner.TokenDeletionListener() {
                @Override
                public void onSuccess(Void result) {
                    appComponent.getAuthStorage().clearAccessToken();
                    startExecutor(executor);
                }

                @Override
                public void onError() {
                    notifyListeners();
                }
            });

            return true;
        }

        return false;
    }

    @Override
    public void openDeepLink(String deepLinkAction, String url, Intent startIntent) {
        String token = appComponent.getAuthStorage().getAccessToken();
        startNextActivityIntent = startIntent;
        if (token != null) {
            switch (deepLinkAction) {
                case "sharing":
                    if (sharingLoader != null) {
                        sharingLoader.onDetach();
                    }
                    sharingLoader = new ShareEventPresenter(appComponent, this, token, url);
                    sharingLoader.onAttach();
                    break;
                case "clipSharing": {
                    if (shareInfoLoader != null) {
                        shareInfoLoader.onDetach();
                    }
                    String clipToken = ShareInfoHelper.INSTANCE.extractClipId(url);
                    if (clipToken != null) {
                        shareInfoLoader = GetSharedClipPresenter.GetSharedClipPresenterFactory.create(
                                new ShareAnalyticsTracker(this, getAnalytics(), dataStore), appComponent, clipToken);
                        shareInfoLoader.onAttach();
                        break;
                    }
                    String errorMessage = "Cant display share info; ClipToken during retrieving from url was missed; url = "
                            + url;
                    dataStore.logException(new IllegalStateException(errorMessage));
                    Log.e(TAG, errorMessage);
                    notifyListeners();
                    break;
                }
                default: {
                    dataStore.logException(new IllegalStateException("Cant display share info; deepLinkAction == undefined"));
                    Log.e(TAG, "Cant display share info; deepLinkAction == undefined");
                    notifyListeners();
                    break;
                }
            }
        } else {
            Log.e(TAG, "Cant display share info; AccessToken == null");
            notifyListeners();
        }
    }

    @Override
    public void openEvent(Object sharedInfo, int sharingVersion) {
        Context context = getApplicationContext();
        showProgress(false, null);
        if (context == null || sharedInfo == null) {
            Log.e(TAG, " Crashed info; Can't show shared info; " +
                    "context = " + context + " object = " + sharedInfo + " startNextActivityIntent = " + startNextActivityIntent);
            Intent intent = startNextActivityIntent;
            openScreen(intent);
            return;
        }
        startNextActivityIntent = ShareInfoHelper.INSTANCE.createShareIntent(context, sharedInfo, sharingVersion, startNextActivityIntent);
        openScreen(startNextActivityIntent);
    }

    @Override
    public MixpanelAPI getAnalytics() {
        return super.getAnalytics();
    }

    @Override
    public boolean isNetworkEnabled() {
        return super.isNetworkEnabled();
    }

    @Override
    public void startFacebookLogin() {
        // Without network, listeners are told of failure and a message is shown. With a push
        // token, Facebook login starts only when no stored access token needs deleting; an
        // unexpired current Facebook token is logged out first, so the dialog asks again for
        // public_profile and email. Without a push token the sign-up executor is started instead.
        if (isNetworkEnabled()) {
            if (isAuthenticating()) {
                boolean executorBusy = isExecutorBusy(AuthExecutor.FACEBOOK_LOGIN_EXECUTOR);
                if (!executorBusy) {
                    if (!isDestroyed()) {
                        showProgress(true, null);
                    }
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null && !accessToken.isExpired()) {
                        LoginManager.getInstance().logOut();
                    }
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                }
            } else {
                startExecutor(AuthExecutor.SIGN_UP_EXECUTOR);
            }
        } else {
            if (!isDestroyed()) {
                showProgress(false, null);
                notifyListeners();
            }
            messenger.showDelayed(R.string.error_network_not_available_message,
                    1,
                    1,
                    0.08F);
        }
    }

    @Override
    public void startExecutor(AuthExecutor executor) {
        pendingExecutor = executor;
        generateFcmToken();
    }

    @Override
    public void openScreenWithLinks(Intent startIntent, List<String> addressDeatilsList) {
        startNextActivityIntent = startIntent;
        if (clubsInviteLoader == null) {
            clubsInviteLoader = new ClubListPresenter(clubsInviteCallback, appComponent);
        }
        clubsInviteLoader.loadClubsById(addressDeatilsList, LoadType.LOAD_BY_ID_REFRESH);
    }

    /**
     * Every refreshed club is copied into the list; none are filtered out. An empty result, or an
     * empty refreshed list, keeps the stored destination.
     */
    private ClubListView clubsInviteCallback = new EmptyClubListView<String>() {
        @Override
        public void showEmpty() {
            openScreen(startNextActivityIntent);
        }

        @Override
        public void showRefreshedClubs(List<Club> refreshedClubs) {
            ArrayList<Club> unjoinedClubs = new ArrayList<>();
            unjoinedClubs.addAll(refreshedClubs);
            if (!unjoinedClubs.isEmpty()) {
                startNextActivityIntent = ClubsInviteActivity.createInviteIntent(BaseStartActivity.this, unjoinedClubs);
            }
            openScreen(startNextActivityIntent);
        }
    };

    @Override
    public void onLoginError(AuthExecutor authExecutor) {
        resetExecutor();
        notifyListeners();
    }

    /**
     * Volatile because counter callbacks may read it off the thread that set it. It is set to true
     * here and cleared before each retry in onCounterUpdated.
     */
    private volatile boolean pendingNavigation = false;

    @Override
    public void openScreen(Intent startIntent) {
        onLoginComplete();
        startNextActivityIntent = startIntent;
        if (loginPresenter.isNewUser()) {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            if (fragment == null || !(fragment instanceof WelcomeScreenFragment)) {

                SystemUtils.hideKeyboard(activityStart);

                activityStart.setVisibility(View.GONE);
                fragmentPlaceholder.setVisibility(View.VISIBLE);

                WelcomeScreenFragment welcomeFragment = WelcomeScreenFragment.newInstance(startNextActivityIntent);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_placeholder, welcomeFragment, WelcomeScreenFragment.TAG)
                        .commitAllowingStateLoss();
                showProgress(false, null);
                return;
            }
        }

        if (startNextActivityIntent == null) {
            startNextActivityIntent = NavigationActivity.createIntent(this, 0);
        }
        Intent output = DefaultTabSelector.INSTANCE.selectDefaultTab(this, startNextActivityIntent, startupChecker.getCounters());
        if (output != null) {
            showProgress(false, null);
            // Clearing the task removes this start screen from the back stack of the new screen.
            output.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!isDestroyed()) {
                startActivity(output);
                finish();
            }
        } else {
            //counters are not ready. retry chooser later
            pendingNavigation = true;
        }
    }

    @Override
    public void onCounterUpdated(EventsCounter counter) {
        if (pendingNavigation) {
            pendingNavigation = false;
            openScreen(startNextActivityIntent);
        }
    }

    /**
     * Only logs; no loading indicator is shown for sharing.
     */
    @Override
    public void showLoading() {
        Log.d(TAG, " sharingShowProgress ");
    }

    @Override
    public void showError(String message) {
        messenger.makeTextToast(message,
                1,
                1,
                0.08F);
    }

    @Override
    public void hideLoading() {
        Log.d(TAG, " sharingHideProgress ");
    }

    /**
     * Only shows the progress dialog; this class starts no Google sign-in request.
     */
    @Override
    public void startGoogleLogin() {
        showProgress(true, null);
    }

    @Override
    public void registerCallback(AuthCallback eventsListener) {
        stateListeners.add(new WeakReference<>(eventsListener));
    }

    @Override
    public void unregisterCallback(AuthCallback eventsListener) {
        Iterator<WeakReference<AuthCallback>> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<AuthCallback> next = iterator.next();
            AuthCallback authCallback = next.get();
            if (authCallback != null) {
                if (authCallback.equals(eventsListener)) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }
}
