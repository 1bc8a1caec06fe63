/*
 * Runs the launch screen. It records startup analytics and checks the Realm database. It then
 * plays a splash animation while deciding which screen to open next, and opens that screen once
 * both the animation and the decision are done. For a signed-in user, presenters load the profile,
 * the event counters and any club ids from a join-to-club deep link, and their callbacks land back
 * in this activity; a signed-out user is routed to the start flow. Branch deep links read in
 * onStart can redirect to a shared clip, a shared event or a club invite screen, or be saved for
 * after login. Most decision paths end in startNextScreen, which waits for the animation flag in
 * StartupState, keeps the splash up for at least one second and shows the privacy policy screen
 * first if it has not been shown.
 */
package com.syvonex.player.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.analytics.ShareAnalyticsTracker;
import com.syvonex.player.auth.DeepLinkUtils;
import com.syvonex.player.auth.ShareInfoHelper;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.analytics.MixpanelHelper;
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder;
import com.syvonex.player.core.analytics.PlayerTypes;
import com.syvonex.player.core.analytics.deeplink.DeepLinkOpenedEvent;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.model.SportInfo;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.clubs.ClubListPresenter;
import com.syvonex.player.core.presentation.clubs.ClubListView;
import com.syvonex.player.core.presentation.clubs.EmptyClubListView;
import com.syvonex.player.core.presentation.events.EventsCounterListener;
import com.syvonex.player.core.presentation.events.EventsCounterPresenter;
import com.syvonex.player.core.presentation.profile.MePresenter;
import com.syvonex.player.core.presentation.profile.MeView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.presentation.share.GetSharedClipPresenter;
import com.syvonex.player.core.presentation.share.GetSharedClipView;
import com.syvonex.player.core.presentation.share.ShareEventPresenter;
import com.syvonex.player.core.presentation.share.ShareIdView;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.core.util.DeepLinksHelper;
import com.syvonex.player.core.util.DurationTracker;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.policy.PolicyScreenActivity;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.presentation.settings.SupportApiPresenter;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.c.RealmClipStoreProvider;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.app_v2.BaseStartActivity;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.sport.DefaultTabSelector;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.Realm;
import io.realm.exceptions.RealmMigrationNeededException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import syvonex.socialgoal.R;

/**
 * Serves as the callback target of the profile, event-counter, shared-clip and share-event
 * presenters; each callback either replaces nextActivityIntent or moves on through
 * startNextScreen.
 */
public class SplashActivity extends AppCompatActivity implements BaseView,
                                                                 EventsCounterListener,
                                                                 GetSharedClipView,
                                                                 ShareIdView,
                                                                 MeView {

    private static final String TAG = "SplashActivity";
    /**
     * Feature switches and the splash factory come from this config; it gates Facebook activation
     * and Branch handling, and supplies the labels given to the support presenter.
     */
    private final AuthConfig splashDelegate = new LocalAuthConfig();
    /**
     * Shared between the animation finish listener and startNextScreen to decide which of the two
     * arrives last and must open the next screen.
     */
    private final StartupState startState = new StartupState();
    /**
     * Set in onCreate; startNextScreen measures the one-second minimum from this moment.
     */
    private long startTimeMillis;
    private MePresenter sessionPresenter;
    private EventsCounterPresenter clipPresenter;
    private ClubListPresenter clubsPresenter;
    /**
     * The screen to open when the splash ends. Later callbacks replace it, so the value set last
     * before the delayed task in startNextScreen runs wins, unless a non-empty clubs list swaps in
     * the invite screen.
     */
    private Intent nextActivityIntent;
    /**
     * Club ids parsed from a join-to-club deep link; stays null otherwise, which makes loadClubs
     * do nothing.
     */
    private List<String> clubIds;
    /**
     * Clubs loaded for those ids; when non-empty, the invite screen becomes the target.
     */
    private ArrayList<Club> clubs;
    private ToastProvider sharingPresenter;
    private GetSharedClipPresenter shareSessionPresenter;
    private ShareEventPresenter shareEventPresenter;
    /**
     * Example: if preparation ends 400 ms after onCreate, the move is posted with a 600 ms delay;
     * at 1500 ms the delay is -500, so it is posted at once.
     */
    private static final long MINIMUM_SPLASH_TIME_MILLIS = 1000L;
    /**
     * Set when startNextScreen finds no intent to open, so the next counter update retries;
     * volatile so a write is seen by a reader on another thread.
     */
    private volatile boolean nextScreenPending = false;
    private ExceptionLogger errorReporter;
    private MixpanelAPI analytics;
    private SupportApiPresenter startPresenter;
    private UserInfoModel userInfo;
    private FrameLayout parentLayout;
    private ServiceLocator appComponent;
    /**
     * Created in onCreate; its runnable runs once the layout post fires, and its delay defers the
     * animation start after a focus change.
     */
    private SplashAnimationFactory.DelayedTask splashHandle;
    /**
     * Null until the runnable posted in onCreate creates it.
     */
    private SplashAnimation splashAnimation;
    /**
     * Read once in onCreate after any database reset, so a token cleared by that reset sends the
     * user down the signed-out path.
     */
    private String accessToken;
    /**
     * Kept open from onCreate until onDestroy on the main thread; showError reads the stored
     * profile through it.
     */
    private Realm realm;
    /**
     * Club names from the user's profile, filled by showMe or showError and null before that.
     * Whichever of the profile and a join-to-club link arrives second triggers the club load.
     */
    private List<String> teamIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher starts it again while its task already holds other activities, it
        // closes at once so the running task comes back as it was instead of replaying the splash
        // flow.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        findViewById(R.id.startVector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.splash_logo)).setVisibility(View.VISIBLE);
            }
        });

        startTimeMillis = System.currentTimeMillis();
        DurationTracker.stopTimer(TAG);
        // Services for the whole screen come from the application's locator; the API environment
        // is detected before any presenter below is created.
        appComponent = SyvonexApplication.getInstance().getComponent();
        sharingPresenter = appComponent.getToastProvider();
        errorReporter = appComponent.getExceptionLogger();
        appComponent.getApiHelper().detectEnvironment();
        analytics = appComponent.getAnalytics();

        // The calendar only supplies the current instant; the offset comes from the formatter,
        // which uses the device's default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        String timezone = new SimpleDateFormat("Z", Locale.getDefault()).format(cal.getTime());
        // Inserts a colon into the "Z" pattern's output, e.g. "+0530" becomes "+05" + ":" + "30" =
        // "+05:30".
        timezone = timezone.substring(0, 3) + ":" + timezone.substring(3, 5);
        // Existing super properties are copied into the builder and extended with SDK version and
        // timezone, then replace the old set, so every later event carries them.
        JSONObject analyticsProperties = new MixpanelPropertyBuilder(errorReporter, analytics.getSuperProperties())
                .putStringOrDefault("Android SDK Version", SyvonexProcessor.getSdkVersion())
                .putStringOrDefault("Timezone", timezone)
                .getProperties();
        analytics.clearSuperProperties();
        analytics.registerSuperProperties(analyticsProperties);
        analytics.track("ApplicationStarted");

        final SharedPrefsSettings pref = SharedPrefsSettings.create(this);
        final String eventName = pref.getEventName();
        final String contentId = pref.getMainBackendId();
        final String eventLabel = pref.getTrackedEventLabel();

        // A watch-time record from an earlier run needs all three values. If all three are
        // present, it is sent as a time-watched event. If only some are present, e.g. an event
        // name with a blank content id, it is cleared and reported as an error instead.
        if (ValidationUtils.isNotBlank(eventName) && ValidationUtils.isNotBlank(contentId) && ValidationUtils.isNotBlank(eventLabel)) {

            MixpanelHelper.INSTANCE.trackTimeWatchedEvent(analytics, pref.getHdDuration(), pref.getPanoDuration(), pref.getHighlightDuration(),
                    pref, eventName, contentId, pref.getVideoType(), errorReporter, EventLabel.Companion.fromString(eventLabel));

        } else if (ValidationUtils.isNotBlank(eventName) || ValidationUtils.isNotBlank(contentId) || ValidationUtils.isNotBlank(eventLabel)) {

            MixpanelHelper.INSTANCE.clearTimeWatchedPrefs(pref);

            errorReporter.reportException(new IllegalStateException("Undefined clip played. eventName = " + eventName
                    + " contentId = " + contentId + " eventLabel = " + eventLabel));
        }

        try {
            //Create and close Realm to trigger migration if it needed.
            Realm r = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + SplashActivity.this + ". Thread:" + Thread.currentThread().getId());
            r.close();
            Log.d("Realm", "Realm closed in:" + SplashActivity.this + ". Thread:" + Thread.currentThread().getId());
        } catch (RealmMigrationNeededException e) {
            Log.e(TAG, "Realm need migration (deleting Realm database):" + e.getMessage());
            Realm.deleteRealm(SyvonexApplication.getInstance().getRealmConfig());
            appComponent.getAuthStorage().clearAccessToken();
            if (SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBaseUrl())) {
                throw new IllegalStateException("Realm need migration (deleting Realm database):" + e.getMessage());
            } else {
                errorReporter.logException(e);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Different database versions (deleting Realm database):" + e.getMessage());
            Realm.deleteRealm(SyvonexApplication.getInstance().getRealmConfig());
            appComponent.getAuthStorage().clearAccessToken();
            if (SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBaseUrl())) {
                throw new IllegalStateException("Realm need migration (deleting Realm database):" + e.getMessage());
            } else {
                errorReporter.logException(e);
            }
        }

        // Attached for the activity's lifetime and detached in onDestroy.
        startPresenter = new SupportApiPresenter(appComponent, splashDelegate.getLabelsByKey());
        startPresenter.onAttach();

        // Opened only after the migration check, so it sees the fresh database if the old one was
        // deleted.
        realm = Realm.getDefaultInstance();
        Log.d("Realm", "Realm opened in:" + SplashActivity.this + ". Thread:" + Thread.currentThread().getId());

        accessToken = appComponent.getAuthStorage().getAccessToken();

        parentLayout = (FrameLayout) findViewById(R.id.parent);
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The factory chosen by the config and token builds both the delayed task and the
        // animation.
        final SplashAnimationFactory splashScreen = splashDelegate.createSplashScreen(this, accessToken);

        splashHandle = splashScreen.createTask(parentLayout);

        // Posting runs this after the layout's pending work on the main thread, so the animation
        // is built against an attached parent; the task's runnable runs right after it.
        parentLayout.post(new Runnable() {

            @Override
            public void run() {
                splashAnimation = splashScreen.createAnimation(parentLayout, windowManager);
                splashHandle.getRunnable().run();
            }
        });

        // Signed in, the navigation screen is the default target and the profile and counter
        // presenters start the loads whose callbacks refine it. Signed out, the connectivity-based
        // start flow is the target and no presenter is created.
        if (accessToken != null && accessToken.length() > 0) {

            setNextActivityIntent(new Intent(this, NavigationActivity.class));

            sessionPresenter = new MePresenter(appComponent, this, this);
            clubsPresenter = new ClubListPresenter(clubsListener, appComponent);
            clipPresenter = new EventsCounterPresenter(this, appComponent);
            clipPresenter.onAttach();
            sessionPresenter.onAttach();

        } else {

            setNextActivityIntent(BaseStartActivity.handleConnectivity(this));
        }

        initRealmErrorReporting();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Facebook app events are activated only when the config enables social login.
        if (splashDelegate.isSocialLoginEnabled()) {

            AppEventsLogger.activateApp(SyvonexApplication.getInstance());
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Runs on every start, so a link delivered through onNewIntent is read here from the
        // replaced intent.
        handleBranchDeepLink(this, appComponent.getApiHelper());
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Each member is checked for null because onCreate may finish early before setting any of
        // them, and some presenters exist only on certain paths.
        if (analytics != null)
            analytics.flush();

        if (startPresenter != null)
            startPresenter.onDetach();

        if (sessionPresenter != null)
            sessionPresenter.onDetach();

        if (clipPresenter != null)
            clipPresenter.onDetach();

        if (shareSessionPresenter != null)
            shareSessionPresenter.onDetach();

        if (shareEventPresenter != null)
            shareEventPresenter.onDetach();

        if (splashAnimation != null) {

            splashAnimation.release();
        }

        //Close realm instance for current thread when activity is destroyed.
        if (realm != null) {
            realm.close();
            Log.d("Realm", "Realm closed in:" + SplashActivity.this + ". Thread:" + Thread.currentThread().getId());
        }
    }

    @Override
    public void onCounterUpdated(EventsCounter counter) {
        // Retries a start that found no intent; the counters also feed the default-tab choice in
        // startNextScreen.
        if (nextScreenPending) {
            startNextScreen();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
        // Waits the task's delay. The animation starts only while the window is focused and the
        // animation is not already running, so regaining focus mid-animation does not restart it.
        // Its finish sets the animation flag, and if preparation has already ended, the finish
        // itself opens the next screen.
        parentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasFocus && !splashAnimation.isAnimating()) {
                    splashAnimation.setOnFinishListener(new SplashAnimation.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            startState.animationFinished.set(true);
                            if (startState.startingPreparationEnded.get()) {
                                startNextScreen();
                            }
                        }
                    });
                    splashAnimation.start();
                }
            }
        }, splashHandle.getDelay());
    }

    @Override
    public void showEmpty() {
        // Nothing to show still moves on with the current target.
        startNextScreen();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showError() {

        // When the profile request fails, the copy stored in Realm stands in for it. With no
        // stored copy, the user is treated as signed out: the token is cleared and the start flow
        // opened.
        ClubRealmStore realmStore;
        realmStore = new ClubRealmStore(realm);
        userInfo = realmStore.getCurrentUserInfo();

        if (userInfo != null) {
            teamIds = collectTeamIds(userInfo);
            loadClubs(clubIds, teamIds);

        } else {

            IllegalArgumentException e = new IllegalArgumentException("UserInfoModel == null; Handle as logged out");
            Crashlytics.logException(e);

            appComponent.getAuthStorage().clearAccessToken();
            setNextActivityIntent(BaseStartActivity.handleConnectivity(this));
            startNextScreen();
        }
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public void showClip(PersonalClip clip) {

        int position = 1;
        // A loaded shared clip replaces the target with its event screen.
        setNextActivityIntent(EventActivity.IntentFactory.createIntent(this, clip, position, true, 1));

        startNextScreen();
    }

    @Override
    public void showErrorMessage(String message) {
        // A failure to load shared data does not block startup; the current target is kept.
        startNextScreen();
    }

    @Override
    public void showMe(UserInfoModel userInfo) {

        this.userInfo = userInfo;
        // Identifies the user to Mixpanel and its people profile with the role, then flushes so
        // this is sent without waiting for the next batch.
        analytics.identify(userInfo.getId());
        analytics.getPeople().identify(userInfo.getId());
        analytics.getPeople().set("Role", userInfo.getRole());
        analytics.flush();

        // If a join-to-club link already set clubIds, this completes the club load; otherwise
        // loadClubs does nothing yet.
        teamIds = collectTeamIds(this.userInfo);
        loadClubs(clubIds, teamIds);
    }

    @Override
    public void showError(String error) {

        // Only shows a toast; startup does not advance from here.
        sharingPresenter.showText(error, 1, 1);
        Log.e(TAG, "ShareInfoPresenter error. showError. error = " + error);
    }

    @Override
    public void openEvent(Object shareSessionObject, int position) {

        // The share intent is built around the current target. With no context or share object,
        // startup goes on with the old target.
        Context context = getApplicationContext();

        if (context != null && shareSessionObject != null) {

            Intent shareInfoIntent = ShareInfoHelper.INSTANCE
                    .createShareIntent(context, shareSessionObject, position, nextActivityIntent);

            setNextActivityIntent(shareInfoIntent);

            startNextScreen();

        } else {

            Log.e(TAG, " Crashed info; Can't show shared info; context = " + context + " object = " + shareSessionObject
                    + " startNextActivityIntent = " + nextActivityIntent);

            startNextScreen();
        }
    }

    /**
     * Gathers the names of the user's clubs followed by those of the clubs the user administers,
     * keeping duplicates. Null lists are skipped, so the result is empty when both are null. A
     * profile fresh from the server holds them in its server lists (only the stored copy has the
     * Realm lists filled); a profile read from Realm holds them in its Realm lists.
     */
    private List<String> collectTeamIds(UserInfoModel userInfo) {

        List<String> teamIds = new LinkedList<>();
        List<SportInfo> sports = userInfo.getServerClubs() != null ? userInfo.getServerClubs() : userInfo.getClubs();

        if (sports != null) {
            for (SportInfo info : sports) {
                teamIds.add(info.getName());
            }
        }

        List<SportInfo> teams = userInfo.getServerAdminClubs() != null ? userInfo.getServerAdminClubs() : userInfo.getRealmAdminClubs();

        if (teams != null) {
            for (SportInfo info : teams) {
                teamIds.add(info.getName());
            }
        }

        return teamIds;
    }

    /**
     * Returns true only when a clip presenter was started, whose callback then opens the screen;
     * false means the caller must move on itself. Signed out, the link is saved under
     * "clipSharing" for later. A link without a clip id also returns false.
     */
    private boolean shareClip(String deepLink) {

        if (ValidationUtils.isNotBlank(accessToken)) {

            // Detached before the field is replaced, since onDestroy only detaches the current
            // one.
            if (shareSessionPresenter != null)
                shareSessionPresenter.onDetach();

            String clipId = ShareInfoHelper.INSTANCE.extractClipId(deepLink);

            if (clipId != null) {
                shareSessionPresenter = GetSharedClipPresenter.GetSharedClipPresenterFactory
                        .create(new ShareAnalyticsTracker(this, analytics, errorReporter), appComponent, clipId);
                shareSessionPresenter.onAttach();

                return true;
            }
        } else {
            DeepLinksHelper deeLinksHelper = new DeepLinksHelper(this);
            deeLinksHelper.saveDeepLink("clipSharing", deepLink);
        }

        return false;
    }

    private void setNextActivityIntent(Intent intent) {
        Log.d(TAG, "setStartNextActivityIntent: " + intent);
        nextActivityIntent = intent;
    }

    /**
     * Opens the next screen only when the animation and preparation are both done. A call before
     * the animation finishes records that preparation ended and returns, and the finish listener
     * calls back in later. It then lets the tab selector pick the target if the counter presenter
     * exists, waits out the rest of the one-second minimum and posts the move. With no target yet,
     * it sets nextScreenPending and waits for a counter update.
     */
    private void startNextScreen() {
        if (!startState.animationFinished.get()) {
            Log.d(TAG, "startNextScreen: Animation is not yet finished.");
            startState.startingPreparationEnded.set(true);
            return;
        }

        // Bound to the calling thread's looper, which is where the posted task runs.
        final Handler h = new Handler();
        Runnable highDelayedRunnable = new Runnable() {

            @Override
            public void run() {

                // The activity may be destroyed during the delay, in which case nothing is
                // started.
                if (!isDestroyed()) {

                    // Clubs loaded from a join-to-club link take over as the target, so the invite
                    // screen opens instead.
                    if (clubs != null && !clubs.isEmpty()) {

                        setNextActivityIntent(ClubsInviteActivity.createInviteIntent(SplashActivity.this, clubs));

                    }

                    // The clear-task and new-task flags put the next screen alone in a fresh task,
                    // so back does not return to the splash.
                    nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                    PrivacyPolicyPreferences policyPreferences = PrivacyPolicyPreferences.Companion.create(SplashActivity.this);
                    // If the privacy policy has not been shown, its screen opens first and carries
                    // the real target for afterwards.
                    if (policyPreferences.isPrivacyPolicyShown()) {

                        if (!isDestroyed()) {

                            startActivity(nextActivityIntent);
                            finish();
                        }
                    } else {
                        final Intent intent = PolicyScreenActivity.Companion.createIntent(SplashActivity.this, nextActivityIntent);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        };

        Intent intent;
        if (clipPresenter != null) {
            intent = DefaultTabSelector.INSTANCE.selectDefaultTab(this, nextActivityIntent, clipPresenter.getCounters());
        } else {
            intent = nextActivityIntent;
        }

        if (intent != null) {
            setNextActivityIntent(intent);

            long currentTimeMillis = System.currentTimeMillis();
            long finalSplashTimeMillis = startTimeMillis + MINIMUM_SPLASH_TIME_MILLIS;
            long delay = finalSplashTimeMillis - currentTimeMillis;

            if (delay > 0) {
                h.postDelayed(highDelayedRunnable, delay);

            } else {
                h.post(highDelayedRunnable);
            }
        } else {
            nextScreenPending = true;
        }
    }

    /**
     * Does nothing until both lists exist. It then loads only the ids the filter reports as new
     * against the user's club names, which ends in clubsListener, or moves on directly when there
     * are none.
     */
    private void loadClubs(List<String> clubIds, List<String> teamIds) {

        if (teamIds != null && clubIds != null) {

            List<String> newClubIds = DeepLinkUtils.INSTANCE.filterNewClubIds(clubIds, teamIds);

            if (!newClubIds.isEmpty()) {
                clubsPresenter.loadClubsById(newClubIds, LoadType.LOAD_BY_ID_REFRESH);

            } else {
                startNextScreen();

            }

        }
    }

    /**
     * Starts a Branch session and routes its result; the config switch decides whether links are
     * handled at all, and without it startup just moves on. Inside the callback, cases that hand
     * off to a presenter or loader return early, and all others fall through to startNextScreen at
     * the end.
     */
    private void handleBranchDeepLink(final Context context, final ApiHelper clubApiService) {

        if (splashDelegate.isPasswordResetEnabled()) {

            Branch branch = Branch.getInstance();

            Log.d(TAG, "deep link data_new: " + clubApiService.getEnvironment());

            Branch.BranchReferralInitListener callback = new Branch.BranchReferralInitListener() {

                @Override
                public void onInitFinished(JSONObject data, BranchError error) {

                    if (error == null) {

                        if (data != null) {

                            Log.d(TAG, "deep link data_new: " + data.toString());

                            // Only a warning; a link matched with less certainty is still handled.
                            if (!data.optBoolean("+match_guaranteed", false)) {
                                Log.w(TAG, "Deep link without 100% match accuracy");
                            }

                            String actionType = data.optString("action");

                            if (actionType != null) {

                                switch (actionType) {
                                    case "sharing":

                                        DeepLinkOpenedEvent shareEvent = new DeepLinkOpenedEvent(PlayerTypes.DeepLinkAction.SHARING);
                                        shareEvent.sendToMixpanel(analytics, new MixpanelPropertyBuilder(errorReporter));

                                        String id = data.optString("shareId");

                                        // For a shared event id, a signed-in user gets a presenter
                                        // that loads it, and its openEvent or error callback moves
                                        // on. Signed out, the id is saved under "sharing" and
                                        // startup moves on now.
                                        if (ValidationUtils.isNotBlank(id)) {

                                            if (ValidationUtils.isNotBlank(accessToken)) {

                                                if (shareEventPresenter != null)
                                                    shareEventPresenter.onDetach();

                                                shareEventPresenter = new ShareEventPresenter(appComponent, SplashActivity.this, accessToken, id);
                                                shareEventPresenter.onAttach();

                                            } else {

                                                DeepLinksHelper deeLinksHelper = new DeepLinksHelper(context);
                                                deeLinksHelper.saveDeepLink("sharing", id);
                                                startNextScreen();
                                            }

                                            return;
                                        }

                                        break;

                                    case "join-to-club":

                                        DeepLinkOpenedEvent joinToClubEvent = new DeepLinkOpenedEvent(PlayerTypes.DeepLinkAction.JOIN_TO_CLUB);
                                        joinToClubEvent.sendToMixpanel(analytics, new MixpanelPropertyBuilder(errorReporter));

                                        JSONArray jsonArray = data.optJSONArray("clubs");

                                        String serializedList = null;

                                        if (jsonArray != null)
                                            serializedList = jsonArray.toString();

                                        // The raw club array is saved as text for after login.
                                        // Signed in, the parsed ids are loaded right away if there
                                        // are any; signed out, the start flow becomes the target.
                                        if (ValidationUtils.isNotBlank(serializedList)) {

                                            DeepLinksHelper deeLinksHelper = new DeepLinksHelper(context);
                                            deeLinksHelper.saveDeepLink("join-to-club", serializedList);
                                            Log.d(TAG, "saving club list; list = " + serializedList);

                                            if (accessToken != null && accessToken.length() > 0) {

                                                clubIds = DeepLinkUtils.INSTANCE.parseClubIds(serializedList);

                                                if (!clubIds.isEmpty()) {
                                                    // Passes the profile's club names if already known;
                                                    // otherwise showMe repeats the load later.
                                                    loadClubs(clubIds, SplashActivity.this.teamIds);
                                                    return;
                                                }

                                            } else {
                                                setNextActivityIntent(BaseStartActivity.handleConnectivity(SplashActivity.this));
                                            }
                                        }

                                        break;


                                    case "clipSharing":

                                        DeepLinkOpenedEvent clipShareEvent = new DeepLinkOpenedEvent(PlayerTypes.DeepLinkAction.CLIP_SHARING);
                                        clipShareEvent.sendToMixpanel(analytics, new MixpanelPropertyBuilder(errorReporter));

                                        String deepLink = data.optString("$canonical_url");

                                        // A missing canonical URL stops non-release builds and is
                                        // only logged in release builds.
                                        if (ValidationUtils.isNotBlank(deepLink)) {

                                            if (shareClip(deepLink))
                                                return;

                                        } else {

                                            String message = "DeepLinking failed. Input params not defined: action = " + actionType;

                                            if (SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBaseUrl())) {
                                                throw new IllegalStateException(message);
                                            } else {
                                                errorReporter.logException(new IllegalStateException(message));
                                                Log.e(TAG, message);
                                            }
                                        }

                                        break;

                                    default:
                                        Log.w(TAG, "Unknown action type. action = " + actionType);
                                        break;
                                }

                            } else {
                                Log.w(TAG, "Unknown action type. action = null");
                            }

                        }

                    } else {
                        Log.e(TAG, " Branch.IO  error = " + error.getMessage());
                    }

                    startNextScreen();
                }
            };

            final Intent intent = getIntent();
            final Uri data = intent.getData();

            // The intent's URI, when present, is handed to Branch so the session reads the link
            // from it.
            if (data != null) {

                branch.initSession(callback, data, this);

            } else {

                branch.initSession(callback, this);
            }

            int DELAY_MILS = 1000;

            branch.setRetryInterval(DELAY_MILS);
            int NUM_REFS = 3;

            branch.setRetryCount(NUM_REFS);

        } else {

            startNextScreen();
        }
    }

    /**
     * Listener for the club loader, created with the activity so it exists when onCreate hands it
     * over. Either outcome moves on, and a loaded list is copied into clubs so startNextScreen
     * picks the invite screen.
     */
    private ClubListView clubsListener = new EmptyClubListView<String>() {

        @Override
        public void showEmpty() {
            startNextScreen();
        }

        @Override
        public void showRefreshedClubs(List<Club> value) {

            clubs = new ArrayList<>();
            clubs.addAll(value);
            startNextScreen();
        }
    };

    private void initRealmErrorReporting() {

        // Hands the teams repository in RealmDbHelper a store over the app's Realm config together
        // with the error logger.
        RealmClipStoreProvider provider = new RealmClipStoreProvider(RealmDbHelper.INSTANCE.getRealmConfig(), "Realm");

        RealmDbHelper.INSTANCE.useTeamsRepository(provider, errorReporter);
    }

    /**
     * Two flags form a handshake: the animation finish sets one and an early startNextScreen sets
     * the other, and whichever side finds the other already set opens the next screen. Atomic
     * values keep the reads and writes visible across threads.
     */
    private static final class StartupState {
        private final AtomicBoolean animationFinished = new AtomicBoolean(false);
        private final AtomicBoolean startingPreparationEnded = new AtomicBoolean(false);

        @Override
        public String toString() {
            return "SplashScreenState{"
                    + "isAnimationFinished=" + animationFinished.get()
                    + ", startingPreparationEnded=" + startingPreparationEnded.get() + "}";
        }
    }
}
