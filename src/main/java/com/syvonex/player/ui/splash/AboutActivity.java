/*
 * Builds a developer "about" screen that shows the app's version, build number, push token and
 * fixed build text, and keeps a set of debug switches in Settings and PrefsAuthStorage. It also
 * lets the user switch the API environment between production, staging, development or a custom
 * URL. Each switch first queues deletion of the current server access token on a background
 * thread, then updates ApiHelper, posts a Tag2 event and logs the user out. onCreate must bind the
 * views before initServerSection installs the radio listener. A SupportApiPresenter is attached in
 * onCreate and detached in onDestroy, and it reports back through the SupportView callbacks. The
 * serverChangeHandled flag, shared by the listener, allows only one handled switch per activity
 * instance.
 */
package com.syvonex.player.ui.splash;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.auth.LogoutCleaner;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.AuthStorage;
import com.syvonex.player.core.api.DeviceTokenApi;
import com.syvonex.player.core.api.PrefsAuthStorage;
import com.syvonex.player.core.api.ServerUrlProvider;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.EnvironmentType;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.PNTestEntity;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.Tag2;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.panorama.DroppedFrameMonitor;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.gcm.StoreTokenJobIntentService;
import com.syvonex.player.presentation.settings.SupportApiPresenter;
import com.syvonex.player.presentation.settings.SupportView;
import com.syvonex.player.sdk.vr.SyvonexVrSettingsActivity;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.LocalAuthConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import syvonex.socialgoal.R;

import rx.Observable;
import rx.Subscriber;

/**
 * Implements SupportView so the presenter built in onCreate can call back onEnvironmentSupported,
 * showError and showEmpty on this screen.
 */
public class AboutActivity extends AppCompatActivity implements SupportView {
    @BindView(R.id.versionNum)
    TextView versionNum;

    @BindView(R.id.buildVersion)
    TextView buildVersion;

    @BindView(R.id.test_push)
    Button testPush;

    @BindView(R.id.gitLog)
    TextView gitLog;

    @BindView(R.id.gcm_token)
    TextView gcmToken;

    @BindView(R.id.gitTag)
    TextView gitTag;

    @BindView(R.id.gitSdkTag)
    TextView gitSdkTag;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.wrong_token)
    CheckBox wrongToken;

    /**
     * Checked means ads are off, which is the inverse of the stored preferences.getAd flag.
     */
    @BindView(R.id.disableAd)
    CheckBox disableAd;

    @BindView(R.id.enableHlsTesting)
    CheckBox enableHlsTesting;

    @BindView(R.id.showFullMessage)
    CheckBox fullMessage;

    @BindView(R.id.updateDatabase)
    Button updateDatabase;

    @BindView(R.id.server_url)
    EditText serverUrl;

    @BindView(R.id.confirm_server)
    Button confirmServer;

    @BindView(R.id.set_default_server)
    Button setDefaultServer;

    @BindView(R.id.environmentServer)
    RadioGroup environmentServer;

    @BindView(R.id.productionServer)
    RadioButton productionServer;

    @BindView(R.id.stagingServer)
    RadioButton stagingServer;

    @BindView(R.id.developmentServer)
    RadioButton developmentServer;

    @BindView(R.id.customServer)
    RadioButton customServer;

    /**
     * Each progress bar stays visible until onEnvironmentSupported reports on its environment.
     */
    @BindView(R.id.productionServerProgress)
    ProgressBar productionServerProgress;

    @BindView(R.id.stagingServerProgress)
    ProgressBar stagingServerProgress;

    @BindView(R.id.developmentServerProgress)
    ProgressBar developmentServerProgress;

    @BindView(R.id.customServerLayout)
    LinearLayout customServerLayout;

    private Unbinder unbinder;

    /**
     * Copies the file in 1024-byte chunks; FileOutputStream truncates the destination, and
     * try-with-resources closes both streams even when a read or write throws.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {

        try (InputStream in = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    private ServiceLocator appComponent;

    private AuthStorage tokenStore;
    private ApiHelper apiHelper;

    private Settings preferences;
    private ToastProvider messenger;

    private final AuthConfig tokenProvider = new LocalAuthConfig();
    /**
     * Set to true after the first handled radio switch and never reset here, so later radio
     * changes in the same activity instance are ignored.
     */
    private boolean serverChangeHandled = false;

    private SupportApiPresenter settingsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        // Must run before any bound view is touched below.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        appComponent = SyvonexApplication.getInstance().getComponent();

        tokenStore = appComponent.getAuthStorage();
        messenger = appComponent.getToastProvider();
        apiHelper = appComponent.getApiHelper();
        preferences = appComponent.getSettings();

        disableAd.setVisibility(SystemUtils.isReleaseBuild("release") ? View.GONE : View.VISIBLE);
        // The setChecked call goes through the disableAd listener whenever it changes the box's
        // state, which writes the same value back and sets the label text.
        disableAd.setChecked(!preferences.getAd());
        // The test-push button is only shown when an access token exists, because onPushClicked
        // sends that token.
        testPush.setVisibility(tokenStore.getAccessToken() == null ? View.GONE : View.VISIBLE);

        Context context = getApplicationContext();

        String enteredMessage = "EnteredAboutScreen";

        appComponent.getAnalytics().track(enteredMessage);

        try {
            // Reads this app's own package info; if the lookup fails, the trace is printed and
            // both text views keep their layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String build = String.valueOf(pInfo.versionCode);
            versionNum.setText(version);
            buildVersion.setText(build);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String token = new GcmTokenStore(appComponent.getSettings()).getActiveToken();
        gcmToken.setText(token);

        wrongToken.setChecked(PrefsAuthStorage.Companion.isDebugWrong());
        enableHlsTesting.setChecked(preferences.getBoolean("preference_hls_testing_enable", false));
        fullMessage.setChecked(preferences.getFullMessage());

        // These three values are fixed text, set the same way on every creation.
        gitLog.setText("2018-11-21 16:21:43 +0200");
        gitTag.setText("2.13-2-gc9b46ba");
        gitSdkTag.setText("1.8.0-1.6.0-22-g65c9277");

        // Runs after apiHelper and the fields above are set, since it reads the current
        // environment and installs the radio listener.
        initServerSection(context);

        this.settingsPresenter = new SupportApiPresenter(appComponent, tokenProvider.getLabelsByKey(), this);
        // onAttach comes before refreshRequests, and onDestroy pairs it with onDetach.
        this.settingsPresenter.onAttach();
        this.settingsPresenter.refreshRequests();

        updateDatabase.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep unbind from running twice for the same binding.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        settingsPresenter.onDetach();
    }

    @Override
    public void onEnvironmentSupported(EnvironmentType type, boolean isSupport) {

        switch (type) {
            case PRODUCTION:
                productionServer.setEnabled(isSupport);
                productionServerProgress.setVisibility(View.INVISIBLE);
                break;
            case STAGING:
                stagingServer.setEnabled(isSupport);
                stagingServerProgress.setVisibility(View.INVISIBLE);
                break;
            case DEVELOPMENT:
                developmentServer.setEnabled(isSupport);
                developmentServerProgress.setVisibility(View.INVISIBLE);
                break;
            case CUSTOM:
            default:
                Log.e("AboutActivity", " Undefined server type. type = " + type + " isSupport = " + isSupport);
                break;
        }

    }

    @OnClick({R.id.confirm_server, R.id.set_default_server})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_server:
                // Empty input is rejected by the null parse check before charAt could be called
                // with index -1.
                final String url = serverUrl.getText().toString();
                try {
                    HttpUrl providedUrl = HttpUrl.parse(url);
                    if (providedUrl == null) {
                        throw new IllegalArgumentException("Wrong url.");
                    }

                    // Called before setCustomUrl so its ServerUrlProvider is built from the
                    // environment still in effect.
                    deleteServerToken(apiHelper);

                    String urlStr = url.charAt(url.length() - 1) == '/' ? url : url + "/";
                    apiHelper.setCustomUrl(urlStr);

                    // The stored URL is checked again after it is set; if it does not parse, the
                    // environment is reset before the input is rejected.
                    if (HttpUrl.parse(apiHelper.getCurrentUrl()) == null) {
                        apiHelper.resetEnvironment();
                        throw new IllegalArgumentException("Wrong url.");
                    }

                    Crashlytics.setString("Server", apiHelper.getCurrentUrl());
                    messenger.showText("New Url:" + apiHelper.getCurrentUrl(), Toast.LENGTH_SHORT, 0);
                    EventBus.getDefault().post(new Tag2(" Please login again"));
                    SyvonexApplication.getInstance2().logOut(
                        getString(R.string.error_unsuccessful_login_bad_token));
                } catch (Exception e) {
                    messenger.showText("Please enter correct url", Toast.LENGTH_LONG, 0);
                }
                break;
            case R.id.set_default_server:
                // The listener attached by the earlier initServerSection call is still in place.
                // Checking the default server's radio before the reset runs it while the current
                // environment is still active, and logs out, unless a switch was already handled.
                productionServer.setChecked(true);
                apiHelper.resetEnvironment();
                // Re-checks the radio for the environment after the reset and installs a fresh
                // listener in place of the old one.
                initServerSection(this);
                break;
        }
    }

    @OnClick(R.id.updateDatabase)
    public void onDatabaseUpdate() {
        // This copies syvonex.realm over default.realm. An IOException is only printed, and no
        // toast is shown.
        File file1 = new File(getFilesDir(), "syvonex.realm");
        File file2 = new File(getFilesDir(), "default.realm");
        try {
            // If the source is missing, nothing is written and only a toast is shown.
            if (file1.exists()) {
                copyFile(file1, file2);
                Toast.makeText(this, "Database was copied", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Source file doesn't exists", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.gcm_token)
    public void onGcmTokenClicked() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clipboard gets the token text as currently displayed under the label "GCM token".
        ClipData clip = ClipData.newPlainText("GCM token", gcmToken.getText());
        clipboard.setPrimaryClip(clip);

        messenger.showText("Token was copied to clipboard", Toast.LENGTH_SHORT, 1);
    }

    @OnClick(R.id.reset_pano_debug)
    public void resetPano() {
        // A monitor built with null and zero arguments is created only to call reset on the shared
        // preferences.
        new DroppedFrameMonitor(null, preferences, 0, 0, 0).reset();
    }

    @OnClick(R.id.reset_fcm_token)
    public void resetToken() {
        // deleteInstanceId is blocking, so it runs on the io scheduler; an IOException becomes
        // false, and onError does nothing.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleteGcmInstanceId();
            }

            public Boolean deleteGcmInstanceId() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        })
            .subscribeOn(rx.schedulers.Schedulers.io())
            .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() { }

                @Override
                public void onError(Throwable e) { }

                @Override
                public void onNext(Boolean deleted) {
                    onTokenDeleteResult(deleted);
                }

                public void onTokenDeleteResult(Boolean deleted) {
                    // On success, StoreTokenJobIntentService is queued; on failure, only a toast
                    // is shown.
                    if (deleted) {
                        StoreTokenJobIntentService.Companion.enqueueWork(
                            AboutActivity.this,
                            new Intent(AboutActivity.this, StoreTokenJobIntentService.class));
                    } else {
                        messenger.showText("Delete GCM token failed!", Toast.LENGTH_LONG, 1);
                    }
                }
            });
    }

    @Override
    public void showError(String message) {
        // Presenter errors are only logged, never shown to the user.
        Log.e("AboutActivity", message);
    }

    @Override
    public void showEmpty() {
    }

    @OnClick(R.id.vrSettings)
    public void vrSettings() {
        Intent intent = SyvonexVrSettingsActivity.createIntent(this);
        startActivity(intent);
    }

    /**
     * The ServerUrlProvider is built right away from the current environment, while the access
     * token is read later on the new thread.
     */
    private void deleteServerToken(ApiHelper apiHelper) {
        ServerUrlProvider serverUrlProvider = new ServerUrlProvider(preferences, apiHelper.getEnvironment(), tokenProvider.getLabelsByKey());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String accessToken = tokenStore.getAccessToken();
                // With no access token nothing is sent; with one, deletion is queued, the local
                // token is cleared only on success, and failure is just logged.
                if (accessToken != null) {
                    LogoutCleaner.INSTANCE.enqueueTokenDeletion(serverUrlProvider, accessToken, new LogoutCleaner.TokenDeletionListener(){
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("AboutActivity", " onTokenDeleted ");
                            tokenStore.clearAccessToken();
                        }

                        @Override
                        public void onError() {
                            Log.d("AboutActivity", " onServerTokenDeleteFailed ");
                        }
                    });

                } else {
                    Log.d("AboutActivity", "WARNING: Deleting accessToken skipped; token == null");
                }
            }
        };

        new Thread(r).start();
    }

    private void initServerSection(Context context) {
        EnvironmentType environmentType = apiHelper.getEnvironment();
        customServerLayout.setVisibility(
            environmentType == EnvironmentType.CUSTOM ? View.VISIBLE : View.GONE);
        // The radios are checked before this call's listener is set, so on the first call this
        // does not trigger a switch.
        switch (environmentType) {
            case PRODUCTION:
                productionServer.setChecked(true);
                break;
            case STAGING:
                stagingServer.setChecked(true);
                break;
            case DEVELOPMENT:
                developmentServer.setChecked(true);
                break;
            case CUSTOM:
                customServer.setChecked(true);
                final String serverUrl_ = apiHelper.getCurrentUrl();
                serverUrl.setText(serverUrl_);
                // Places the cursor at the end of the filled-in URL.
                serverUrl.setSelection(serverUrl_.length());
                break;
            default:
                Log.e("AboutActivity", " Not supported ApiHelper EnvironmentType." + environmentType.toString());
                break;
        }

        // Each radio label is formatted with that environment's entry from the label map.
        productionServer.setText(getString(R.string.production_label, tokenProvider.getLabelsByKey().get(EnvironmentType.PRODUCTION)));
        stagingServer.setText(getString(R.string.staging_label, tokenProvider.getLabelsByKey().get(EnvironmentType.STAGING)));
        developmentServer.setText(getString(R.string.development_label, tokenProvider.getLabelsByKey().get(EnvironmentType.DEVELOPMENT)));

        environmentServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the first server switch is handled, since it logs the user out.
                if (!serverChangeHandled) {
                    // Picking the custom radio only shows the URL field and returns without
                    // setting the flag, so the switch happens later through confirm_server.
                    customServerLayout.setVisibility(
                        checkedId == R.id.customServer ? View.VISIBLE : View.GONE);
                    if (checkedId == R.id.customServer) {
                        return;
                    }
                    // In each case the token is deleted before setEnvironment, so deletion targets
                    // the old environment.
                    switch (checkedId) {
                        case R.id.productionServer:
                            deleteServerToken(apiHelper);
                            apiHelper.setEnvironment(EnvironmentType.PRODUCTION);
                            break;
                        case R.id.stagingServer:
                            deleteServerToken(apiHelper);
                            apiHelper.setEnvironment(EnvironmentType.STAGING);
                            break;
                        case R.id.developmentServer:
                            deleteServerToken(apiHelper);
                            apiHelper.setEnvironment(EnvironmentType.DEVELOPMENT);
                            break;
                        default:
                            Log.e("AboutActivity", " Not supported RadioButton ID. id = " + checkedId);
                            break;
                    }
                    // The default case also reaches here, so an unknown id still sets the flag and
                    // logs out.
                    serverChangeHandled = true;
                    Crashlytics.setString("Server", apiHelper.getCurrentUrl());
                    EventBus.getDefault().post(new Tag2(" Please login again"));
                    // Uses the context passed in: the application context from onCreate, or the
                    // activity from the set_default_server path.
                    SyvonexApplication.getInstance2().logOut(
                        context.getString(R.string.error_unsuccessful_login_bad_token));
                }
            }
        });
    }

    @OnCheckedChanged(R.id.wrong_token)
    void onWrongTokenChanged() {
        PrefsAuthStorage.Companion.setDebugWrong(wrongToken.isChecked());
    }

    @OnCheckedChanged(R.id.enableHlsTesting)
    void onEnableHlsTesting() {
        // Uses the same key and false default that onCreate reads.
        preferences.setBoolean("preference_hls_testing_enable", enableHlsTesting.isChecked());
    }

    @OnCheckedChanged(R.id.showFullMessage)
    void onDisplayDetailedMessageChecked() {
        preferences.setFullMessage(fullMessage.isChecked());
    }

    @OnClick(R.id.test_crash)
    void onTestClicked() {
        // Throws an unchecked exception from the click handler, so it reaches the main thread's
        // uncaught-exception handling.
        throw new RuntimeException("Just test exception...");
    }

    @OnCheckedChanged(R.id.disableAd)
    void disableAd(boolean checked) {
        // The stored flag is inverted: checked stores false.
        preferences.setAd(!checked);

        disableAd.setText(checked ? "Ad is disabled. Click to enable" : "Ad will be displayed. Click to disable");
    }

    @OnClick(R.id.test_push)
    void onPushClicked() {
        final String accessToken = tokenStore.getAccessToken();
        // The service is built with whatever access token is stored now, together with the shared
        // Gson instance.
        final DeviceTokenApi api = appComponent.getApiClientFactory().createService(apiHelper, DeviceTokenApi.class, accessToken, GsonHolder.INSTANCE.getGson());
        // A new callback replaces the field on every click; its showError moves to the UI thread
        // because the request runs on io.
        pushCallback = new BaseView() {
            @Override
            public void showError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messenger.showText("Test push sending failed", Toast.LENGTH_LONG, 0);
                    }
                });
            }

            @Override
            public void showEmpty() {
            }
        };
        api.getTestNotification()
            .subscribeOn(rx.schedulers.Schedulers.io())
            .subscribe(new ErrorSubscriber<PNTestEntity>(pushCallback, "AboutActivity") {
                @Override
                public void onNext(PNTestEntity result) {
                    onTestPushResult(result);
                }

                public void onTestPushResult(PNTestEntity result) {
                    // onNext arrives on the io thread since there is no observeOn, so the toast is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messenger.showText("Test push was sent", Toast.LENGTH_SHORT, 0);
                        }
                    });
                }
            });
    }

    /**
     * Holds the callback from the latest test-push click.
     */
    private BaseView pushCallback;
}
