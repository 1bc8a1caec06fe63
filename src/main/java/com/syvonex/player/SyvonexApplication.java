/*
 * Application subclass that builds the AppComponent, initialises the third-party SDKs and follows
 * activities through lifecycle callbacks. onCreate runs configure first, so every later step that
 * reads component sees a built instance. That covers the Branch key, the crash-report keys, the
 * error handler and the app-info presenter. The callbacks forward pauses and resumes to
 * DialogManager, so update dialogs and queued fragments follow the resumed activity. On destroy
 * they clear input-method view references and, during a logout, schedule the realm deletion. The
 * class is also the AppInfoView and stores the app logo URL in preferences when app info arrives.
 */
package com.syvonex.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.FileDownloader;
import com.syvonex.player.auth.DeepLinkUtils;
import com.syvonex.player.error.AppUpdateDialog;
import com.syvonex.player.error.AuthErrorHandler;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.application.AppInfoEntity;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.error.TextPair;
import com.syvonex.player.core.presentation.appinfo.AppInfoPresenter;
import com.syvonex.player.core.presentation.appinfo.AppInfoView;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.util.Queue;

import syvonex.socialgoal.R;

public class SyvonexApplication extends SyvonexApplicationCore implements AppInfoView {

    public final static String TAG = SyvonexApplication.class.getSimpleName();

    private AppInfoPresenter presenter;
    private LogoutService logOutHelper;

    private DialogManager dialogManager = new DialogManager();
    private InputMethodLeakFixer inputMethodFixer;
    private AuthConfig uiHelper = new LocalAuthConfig();

    private DrawableCache memoryCache;

    /**
     * Called from onCreate before anything reads component; isDebugBuild returns false here, so
     * ApiClientFactory always receives false.
     */
    @Override
    protected void configure() {
        boolean isDebug = isDebugBuild();
        component = new AppComponent(this, isDebug);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    public void dismissDialog() {
        dialogManager.clearDialog();
    }

    /**
     * Builds a new AuthErrorHandler on every call instead of returning the one stored in config
     * during onCreate.
     */
    @Override
    public ErrorProcessor getBuildConfig() {
        return new AuthErrorHandler(component.getStringResolver(), component.getSettings());
    }


    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Deprecated
    protected Queue<WeakReference<Activity>> getActivityStack() {
        return activities;
    }

    public DrawableCache getMemoryCache() {
        return memoryCache;
    }

    public boolean hasDialog() {
        return dialogManager.hasDialog();
    }

    /**
     * One LogoutService is created lazily and reused. A call made while it is already logging out
     * is skipped, and nothing happens when there is no current activity.
     */
    public void logOut(String reason) {
        Log.d(TAG, " Init logOut message -> " + reason);

        Activity activity = currentActivity.get();
        if (activity != null) {
            if (logOutHelper == null) {
                logOutHelper = new LogoutService();
            }

            if (logOutHelper.isLoggingOut()) {
                Log.w(TAG, " Skipping log out; Currently executing");
                return;
            }

            logOutHelper.logOut(reason, activity);
        } else {
            Log.e(TAG, "Skipping log out; activity == null");
        }
    }

    @Override
    public void showAppInfoError() {
        // On failure the logo preference is overwritten through a freshly created settings object.
        SharedPrefsSettings prefs = SharedPrefsSettings.create(this);
        prefs.setAppLogo("");
    }

    /**
     * A null logo leaves the stored value unchanged. The presenter is detached once a result has
     * been handled.
     */
    @Override
    public void showAppInfo(@NonNull AppInfoEntity appInfoEntity) {
        String appLogoUrl = appInfoEntity.getData().getAttributes().getLogo();
        if (appLogoUrl != null) {
            SharedPrefsSettings prefs = SharedPrefsSettings.create(this);
            prefs.setAppLogo(appLogoUrl);
        }

        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    public void showError(String reason) {

    }

    @Override
    public String getServerUrl() {
        return "SocialGoal";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        configure();

        try {
            // Wrapped in a catch-all so a failure leaves inputMethodFixer null, which the destroy
            // callback checks before use.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodFixer = new InputMethodLeakFixer(inputMethodManager);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // This process is dedicated to LeakCanary for heap analysis.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);

        // FileDownloader is set to use URL connections with 15000 ms connect and read timeouts and
        // no proxy.
        com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker builder = new com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker();
        FileDownloadUrlConnection.Configuration connectionBuilder = new FileDownloadUrlConnection.Configuration();
        FileDownloader.init(this.getApplicationContext(),
                builder.connectionCreator(new FileDownloadUrlConnection.Creator(connectionBuilder
                        .connectTimeout(15000)
                        .readTimeout(15000)
                        .proxy(Proxy.NO_PROXY))));

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Sized from the device memory class; see DrawableCache.createForMemoryClass.
        memoryCache = DrawableCache.createForMemoryClass(am);

        // Branch gets the link host from resources and a key resource that DeepLinkUtils picks
        // from the API helper, so component must already exist.
        io.branch.referral.Branch.enableCookieBasedMatching(this.getString(R.string.branch_link_host));
        io.branch.referral.Branch.getAutoInstance(this, this.getString(DeepLinkUtils.INSTANCE.getBranchKeyResId(component.getApiHelper())));

        // init firebase
        FirebaseApp.initializeApp(this);

        // Fabric with Crashlytics is started before the setString calls below, which attach build
        // keys and the API helper's URL to crash reports.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .build());

        Crashlytics.setString("GIT_SHA", "c9b46ba");
        Crashlytics.setString("Server", component.getApiHelper().getApiUrl());
        Crashlytics.setString("GIT_TAG", "2.13-2-gc9b46ba");
        Crashlytics.setString("GIT_TAG_SDK", "1.8.0-1.6.0-22-g65c9277");

        // Stored in the inherited config field, built with the same arguments getBuildConfig uses.
        config = new AuthErrorHandler(component.getStringResolver(),
                component.getSettings());

        // Must run after configure because the presenter takes component.
        setUpDependencies();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated " + activity);
                trackActivity(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed " + activity);
                unregisterActivity(activity);

                // While logging out, if only the StartActivity is left in the stack, delete the realm
                if (logOutHelper != null) {
                    // With a logout running and only one tracked activity left, and that activity
                    // being StartActivity, the realm deletion is scheduled and given the activity
                    // being destroyed.
                    if (logOutHelper.isLoggingOut() && activities.size() == 1) {
                        Activity activity2 = activities.peek().get();
                        if (activity2 != null) {
                            if (activity2 instanceof StartActivity) {
                                logOutHelper.deleteRealmDelayed(activity);
                            }
                        }
                    }
                }

                // Clears input-method references to the destroyed activity after the logout check.
                if (inputMethodFixer != null) {
                    inputMethodFixer.fixInputMethod(activity);
                }
            }

            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused " + activity);

                // Hides the update dialog so it can be shown again on the next resume.
                dialogManager.pauseDialog(activity);
            }

            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed " + activity);

                trackActivity(activity);
                // Shows a paused update dialog again, or a queued fragment, on the activity being
                // resumed.
                dialogManager.resumeDialog(activity);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Log.d(TAG, "onActivitySaveInstanceState " + activity);
            }

            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted " + activity);
                trackActivity(activity);
            }

            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped " + activity);
            }
        });
    }

    public void showDialogFragment(@NonNull FragmentManager fragmentManager,
                                   final @NonNull DialogFragment dialogFragment,
                                   final @NonNull String tag) {
        dialogManager.showDialogFragment(fragmentManager, dialogFragment, tag);
    }

    public void queueDialogFragment(DialogFragment dialogFragment,
                                    String tag) {
        dialogManager.queueDialogFragment(dialogFragment, tag);
    }

    /**
     * Uses the tracked current activity; with none, no dialog is created or shown. The dialog
     * returned may be the existing one when DialogManager keeps it.
     */
    public void showApplicationUpdateDialog(final int requestType,
                                            final TextPair messagePair) {
        Activity current = currentActivity.get();
        if (current != null) {
            AppUpdateDialog dialog = dialogManager.getOrCreateDialog(
                    current, requestType, messagePair);
            dialog.show(current);
        } else {
            Log.w(TAG, "Execution -> showApplicationUpdateDialog error. Activity === null");
        }
    }

    /**
     * Detaches any previous presenter before attaching a new one, so only one stays attached.
     */
    @Override
    public void setUpDependencies() {
        if (presenter != null) {
            presenter.onDetach();
        }
        presenter = new AppInfoPresenter(this, "syvonex.socialgoal", component);
        presenter.onAttach();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public String getStoragePath() {
        return "social_goal";
    }

    @Override
    public String getCdnUrl() {
        return "PROD";
    }

    @Override
    public String getMixpanelToken() {
        return "2.13-2-gc9b46ba";
    }

    @Override
    public String getAnalyticsToken() {
        return "syvonex.socialgoal";
    }

    @Override
    public boolean isDebugBuild() {
        return false;
    }

    @Override
    public String getBaseUrl() {
        return "release";
    }


    /**
     * Casts the inherited static instance, which onCreate assigns.
     */
    public static SyvonexApplication getInstance2() {
        return (SyvonexApplication) instance;
    }

}
