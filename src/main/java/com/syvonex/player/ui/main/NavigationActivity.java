/*
 * Hosts the main screen: a toolbar, a tab layout, a floating button and a bottom navigation whose
 * three items switch the feed shown by a NavigationAdapter. Launch intents built by the
 * createIntent overloads carry a navigation mode. handleIntent turns that mode into a tab choice,
 * a pending club to open, or a dialog for a shared event. A UserInfoPresenter supplies the user
 * through showUserInfo and showUser, which pass it on to one weakly held UserView and complete any
 * pending club jump. Lifecycle hooks pair receiver and listener registration with removal, and
 * resume pre-roll video downloads when a connection is available.
 */
package com.syvonex.player.ui.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.database.repository.PreRollManager;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.download.PreRollDownloader;
import com.syvonex.player.core.presentation.events.ConnectionChecker;
import com.syvonex.player.core.util.DeepLinksHelper;
import com.syvonex.player.core.util.SingleClickTracker;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.core.presentation.profile.UserContainer;
import com.syvonex.player.core.presentation.profile.UserInfoPresenter;
import com.syvonex.player.core.presentation.profile.UserProfilePresenter;
import com.syvonex.player.core.presentation.profile.UserInfoView;
import com.syvonex.player.core.presentation.profile.UserView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.gcm.GcmTokenStore;
import com.syvonex.player.ui.ClubSelectionListener;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.Refreshable;
import com.syvonex.player.ui.ToolbarProvider;
import com.syvonex.player.ui.VideoDownloadActivity;
import com.syvonex.player.ui.createEvent.CreateEventActivity;
import com.syvonex.player.ui.management.users.club.ClubManagementActivity;
import com.syvonex.player.view.CustomTabLayout;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import syvonex.socialgoal.R;

public class NavigationActivity extends VideoDownloadActivity implements BottomNavigationView.OnNavigationItemSelectedListener, UserContainer, UserInfoView, UserView, ClubSelectionListener, ToolbarProvider {
    public static final String TAG;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.bottom_navigation_view)
    BottomNavigationView bottomNavigationView;

    private AsyncTask<Void, Void, Bitmap> bitmapLoadTask;
    @BindView(R.id.coordinatorLayoutRoot)
    CoordinatorLayout coordinatorLayout;
    private User currentUser;
    private String currentUserId;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Each bottom-navigation tap is checked against this tracker using the current time in
     * milliseconds. A refused tap leaves the selection as it was.
     */
    private SingleClickTracker clickThrottle = new SingleClickTracker(500);
    private NavigationAdapter feedPagerAdapter;
    private GcmTokenStore gcmManager;
    @BindView(R.id.rootFab)
    FloatingActionButton rooFloatingActionButton;
    @BindView(R.id.tab_layout)
    CustomTabLayout rootTabLayout;
    private BroadcastReceiver registrationReceiver;
    /**
     * Club id taken from a mode 6 launch intent. It is kept until showUser finds a matching club
     * among the user's admin or member clubs, and is then cleared.
     */
    private String pendingClubId;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Held as weak references. Entries whose referent is gone are removed lazily while
     * handleBackPressedByFragments walks the list.
     */
    private List<WeakReference<Refreshable>> backPressHandlers = new LinkedList();
    private UserInfoPresenter navigationPresenter;

    private UserProfilePresenter userPresenter;

    /**
     * Only one UserView is held at a time: addUserView replaces it, and removeUserView clears it
     * whichever view is passed in.
     */
    private WeakReference<UserView> userInfoListener;

    static {
        TAG = "NavigationActivity";
    }

    /**
     * Every overload stores the mode under navigateTo, plus the extras that handleIntent reads for
     * that mode. A missing mode or mode 0 selects the default tab.
     */
    public static Intent createIntent(Context context, int navigationMode) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("navigateTo", navigationMode);
        return intent;
    }

    @NonNull
    public static Intent createIntent(Context context, int navigationMode, int viewPageIndex) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("navigateTo", navigationMode);
        intent.putExtra("view_pager_index", viewPageIndex);
        return intent;
    }

    /**
     * The value stored under clubId is what mode 6 keeps as the pending club id.
     */
    public static Intent createIntent(Context context, int navigationMode, String clubID, String clubName) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("navigateTo", navigationMode);
        intent.putExtra("clubId", clubID);
        intent.putExtra("club_name", clubName);
        return intent;
    }

    @NonNull
    public static Intent createIntent(Context context, int navigationMode, Event bundle, int viewPageIndex) {
        // The event is stored as a parcelable extra that mode 7 reads for its dialog. The page
        // index is used by modes 8 to 10.
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("navigateTo", navigationMode);
        intent.putExtra("extra_shared_event", bundle);
        intent.putExtra("view_pager_index", viewPageIndex);
        return intent;
    }

    public static boolean isDefaultNavigation(Intent intent) {
        // Returns true for a null intent, or for an intent aimed at this activity whose navigateTo
        // is missing or 0. For example, navigateTo 7 gives false, and so does an intent for any
        // other activity.
        boolean z = true;
        if (intent == null) {
            return true;
        }
        if (intent.getComponent().getClassName().equals(NavigationActivity.class.getName())) {
            if (intent.getIntExtra("navigateTo", 0) != 0) {
                z = false;
            }
            return z;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Binding has to happen before any bound view is touched below. The result is kept in the
        // inherited unbinder field.
        this.unbinder = ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.feed_toolbar_title));
        this.bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // The adapter must exist before handleIntent runs, because every mode calls
        // showFragmentForNavigation on it or selects a tab that does.
        this.feedPagerAdapter = new LocalAuthConfig().createNavigationAdapter(getSupportFragmentManager(), this.dataStore);
        Fragment navFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // Creates and attaches the UserInfoPresenter, passing this activity as its view so that
        // loaded user data comes back through showUserInfo.
        restartNavigationPresenter();
        this.userPresenter = new UserProfilePresenter(this);
        // The launch intent is applied only when the content container holds no fragment. A
        // recreated activity that has restored a fragment keeps its screen instead of navigating
        // again.
        if (navFragment == null) {
            handleIntent(getApplicationContext(), getIntent());
        }
        // Shows a message when the broadcast says the token was replaced. It is registered in
        // onResume and removed in onPause, so it only fires while the activity is resumed.
        this.registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("isReplaceToken", false)) {
                    NavigationActivity.this.messenger.showText(intent.getStringExtra("replaceMessage"), 0, 1);
                }
            }
        };
        this.gcmManager = new GcmTokenStore(appComponent.getSettings());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Creates the profile presenter if needed and attaches it each time the activity comes
        // back after being stopped.
        if (this.userPresenter == null) {
            this.userPresenter = new UserProfilePresenter(this);
        }
        this.userPresenter.onAttach();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is created on every start, and onStop removes this same instance, so the
        // field must not be replaced between the two calls. When the back stack empties, a fresh
        // presenter loads the user again and the first tab is reselected.
        this.backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = NavigationActivity.this.getSupportFragmentManager();
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 0) {
                    NavigationActivity.this.restartNavigationPresenter();
                    NavigationActivity.this.selectDefaultTab();
                }
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(getApplicationContext(), intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.registrationReceiver, new IntentFilter("registrationCompleted"));
        // Token registration is requested on every resume while the network is enabled.
        if (isNetworkEnabled()) {
            this.gcmManager.requestRegistration(this);
        }

        final NavigationActivity that = this;
        // Downloads go to the app-private directory named pre_roll_video, which getDir creates if
        // it is absent.
        String path = getDir("pre_roll_video", 0).toString();
        Realm realm = getRealm();
        PreRollDownloader.NotificationProvider notificationProvider = new PreRollDownloader.NotificationProvider() {
            @Override
            public Notification provideNotification() {
                Intent intent = new Intent(that, NavigationActivity.class);
                // Reuse the running activity instead of starting a new one
                intent.setFlags(603979776);
                PendingIntent contentIntent = PendingIntent.getActivity(that, 0, intent, 268435456);
                return new Notification.Builder(that).setContentTitle(SyvonexApplication.getInstance().getServerUrl())
                        .setContentText("Downloading ... ")
                        .setSmallIcon(R.drawable.download_icon)
                        .setContentIntent(contentIntent)
                        .build();
            }
        };
        PreRollManager manager = new PreRollManager(realm);
        PreRollDownloader downloader = new PreRollDownloader(notificationProvider, path, manager);

        final ConnectionChecker connection = new ConnectionChecker(this);
        // When there is no connection, resuming is skipped completely; the next onResume checks
        // again.
        if (connection.isConnected()) {
            downloader.resumeDownloads();
        } else {
            Log.i(TAG, " Skipping resuming downloading files; No connection");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.registrationReceiver);
    }

    @Override
    protected void onDestroy() {
        // An unfinished bitmap task is cancelled with interruption before the activity goes away.
        // Both presenters are then detached before super.onDestroy.
        if (bitmapLoadTask != null && bitmapLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.bitmapLoadTask.cancel(true);
            bitmapLoadTask = null;
        }
        if (this.navigationPresenter != null) {
            this.navigationPresenter.onDetach();
        }
        if (this.userPresenter != null) {
            this.userPresenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listener added in onStart, so the back stack stops calling into a stopped
        // activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }



    @Override
    public void showUserInfo(UserInfoModel userInfoModel) {
        // Maps the presenter's model to a User and then handles it exactly like showUser.
        showUser(UserInfoMapper.fromModel(userInfoModel));
    }

    public AppBarLayout getAppBarLayout() {
        return this.appBarLayout;
    }

    public FloatingActionButton getFloatingActionButton() {
        return this.rooFloatingActionButton;
    }

    public CustomTabLayout getTabLayout() {
        return this.rootTabLayout;
    }

    @Override
    public User getCurrentUser() {
        return this.currentUser;
    }

    public boolean handleBackPressedByFragments() {
        // Asks every live handler through isReady and ORs the answers, so all handlers are asked
        // even after one has returned true. Cleared references are removed through the iterator,
        // which avoids a ConcurrentModificationException. For example, answers of false and true
        // give true, and the back press is consumed.
        boolean handledEvent = false;
        Iterator<WeakReference<Refreshable>> iterator = this.backPressHandlers.iterator();
        while (iterator.hasNext()) {
            WeakReference<Refreshable> weakReference = iterator.next();
            Refreshable handler = weakReference.get();
            if (handler != null) {
                handledEvent |= handler.isReady();
            } else {
                iterator.remove();
            }
        }
        return handledEvent;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressedByFragments()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClubSelected(Club club) {
        Log.d(TAG, "onManageClub: " + club);
        // currentUserId is null until showUser has run at least once.
        startActivity(ClubManagementActivity.createIntent(this, club, this.currentUserId));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Returning false tells BottomNavigationView not to mark the tapped item as selected.
        if (!this.clickThrottle.isClickAllowed(System.currentTimeMillis())) {
            return false;
        }
        View userLayout;
        // Feed indexes are public 0, my club 1 and my area 2. The public and my-club branches also
        // remove any user profile layout added to the toolbar and restore the toolbar's standard
        // height; my area leaves the toolbar as it is. Unknown ids are only logged but still
        // return true.
        switch (menuItem.getItemId()) {
            case R.id.action_feed_my_area:
                this.feedPagerAdapter.showFragmentForNavigation(2);
                break;
            case R.id.action_feed_my_club:
                userLayout = this.toolbar.findViewById(R.id.user_profile_layout);
                if (userLayout != null) {
                    this.toolbar.removeView(userLayout);
                    this.toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
                this.feedPagerAdapter.showFragmentForNavigation(1);
                break;
            case R.id.action_feed_public:
                userLayout = this.toolbar.findViewById(R.id.user_profile_layout);
                if (userLayout != null) {
                    this.toolbar.removeView(userLayout);
                    this.toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
                this.feedPagerAdapter.showFragmentForNavigation(0);
                break;
            default:
                Log.d(NavigationActivity.TAG, " onNavigationItemSelected  default");
        }
        return true;
    }

    @Override
    public void showEmpty() {
    }


    @Override
    public void showUser(User user) {
        // The user is stored and dispatched first, and currentUserId is set before onClubSelected,
        // which needs it.
        this.currentUser = user;
        dispatchUserInfo(user);
        this.currentUserId = user.getId();
        // Admin clubs are searched before member clubs. The first match clears pendingClubId
        // before club management opens, so later user updates do not open it again. With no match,
        // the id stays pending for the next showUser.
        if (this.pendingClubId != null) {
            if (user.getAdminClubs() != null) {
                for (Club club : user.getAdminClubs()) {
                    if (this.pendingClubId.equals(club.getClubID())) {
                        this.pendingClubId = null;
                        onClubSelected(club);
                        return;
                    }
                }
            }
            if (user.getClubs() != null) {
                for (Club club : user.getClubs()) {
                    if (this.pendingClubId.equals(club.getClubID())) {
                        this.pendingClubId = null;
                        onClubSelected(club);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return this.toolbar;
    }

    @Override
    public void refresh() {
        // Same lazy creation as in onRestart; each refresh attaches the profile presenter again.
        if (this.userPresenter == null) {
            this.userPresenter = new UserProfilePresenter(this);
        }
        this.userPresenter.onAttach();
    }

    @Override
    public void showError(String errorMsg) {
        this.messenger.showText(errorMsg, 1, 1);
        Log.e(TAG, "UserPresenter error. showError. error = " + errorMsg);
    }

    @Override
    public void addUserView(UserView listener) {
        this.userInfoListener = new WeakReference<>(listener);
    }

    @Override
    public void removeUserView(UserView listener) {
        this.userInfoListener = null;
    }

    private void handleIntent(Context context, Intent intent) {
        int currentNavigation = 0;
        String clubName = null;
        int viewPageIndex = 0;
        Event bundle = null;
        // With no extras, everything keeps its default and mode 0 selects the default tab. With
        // extras, a missing view_pager_index becomes -1, and that value is passed on in modes 8 to
        // 10.
        if (intent.getExtras() != null) {

            currentNavigation = intent.getExtras().getInt("navigateTo", 0);
            // This holds the clubId extra; mode 6 uses it as the pending club id.
            clubName = intent.getExtras().getString("clubId", null);
            bundle = (Event) intent.getParcelableExtra("extra_shared_event");
            viewPageIndex = intent.getIntExtra("view_pager_index", -1);
        }
        switch (currentNavigation) {
            case 0:
                selectDefaultTab();
                break;
            case 1:
                // Selecting the item works like a tap and runs onNavigationItemSelected, which
                // shows feed 2. Without the view, the adapter is called directly with 2 as the
                // extra argument.
                if (this.bottomNavigationView != null) {
                    this.bottomNavigationView.setSelectedItemId(R.id.action_feed_my_area);
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                    this.feedPagerAdapter.showFragmentForNavigation(2, Integer.valueOf(2));
                }

                break;
            case 2:
                Log.e(TAG, "Redesign app_v2; Feature not implemented handleCurrentNavigation = 2");
                selectDefaultTab();
                break;
            case 6:
                // The default tab comes first. Setting the pending id then restarts the presenter,
                // so the next showUser can open that club.
                selectDefaultTab();
                setPendingClubId(clubName);
                break;
            case 7:
                // The item is only checked, not selected, so onNavigationItemSelected does not
                // run; feed 1 is opened directly instead.
                if (this.bottomNavigationView != null) {
                    MenuItem menuItem = this.bottomNavigationView.getMenu().findItem(R.id.action_feed_my_club);
                    if (menuItem != null) {
                        menuItem.setChecked(true);
                    }
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                }

                final Event event = bundle;

                this.feedPagerAdapter.showFragmentForNavigation(1);
                DeepLinksHelper deepLinksHelper = new DeepLinksHelper(context);
                // The deep link is cleared before any dialog appears. The dialog cannot be
                // cancelled, is shown only for an event with a non-blank name, and its OK button
                // just dismisses it.
                deepLinksHelper.clearDeepLink();
                if (event != null && ValidationUtils.isNotBlank(event.getName())) {
                    new AlertDialog.Builder(this, R.style.AlertDialog).setTitle(R.string.new_event_available).setMessage(getString(R.string.share_event_you_received_access_to_event, event.getName())).setCancelable(false).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Log.d(NavigationActivity.TAG, " deleteEvent name = " + event.getName());
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                }
                break;
            case 8:
                // Modes 8, 9 and 10 follow one pattern: check the matching menu item, then open
                // feed 1, 0 or 2 at the requested page index.
                if (this.bottomNavigationView != null) {
                    MenuItem menuItem = this.bottomNavigationView.getMenu().findItem(R.id.action_feed_my_club);
                    if (menuItem != null) {
                        menuItem.setChecked(true);
                    }
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                }
                this.feedPagerAdapter.showFragmentForNavigation(1, Integer.valueOf(viewPageIndex));
                break;
            case 9:
                if (this.bottomNavigationView != null) {
                    MenuItem menuItem = this.bottomNavigationView.getMenu().findItem(R.id.action_feed_public);
                    if (menuItem != null) {
                        menuItem.setChecked(true);
                    }
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                }
                this.feedPagerAdapter.showFragmentForNavigation(0, Integer.valueOf(viewPageIndex));
                break;
            case 10:
                if (this.bottomNavigationView != null) {
                    MenuItem menuItem = this.bottomNavigationView.getMenu().findItem(R.id.action_feed_my_area);
                    if (menuItem != null) {
                        menuItem.setChecked(true);
                    }
                } else {
                    Log.e(TAG, "Cant update view; BottomNavigationView == null ");
                }
                this.feedPagerAdapter.showFragmentForNavigation(2, Integer.valueOf(viewPageIndex));
                break;
            default:
                Log.e(TAG, "Undefined NavigationMode index; navigationMode = " + currentNavigation);
                break;
        }
    }

    private void setPendingClubId(String clubId) {
        // Restarting the presenter makes it deliver the user again, so showUser can match the new
        // id.
        this.pendingClubId = clubId;
        restartNavigationPresenter();
    }

    private void dispatchUserInfo(User userInfo) {
        // Does nothing when no view is set or when its weak reference has been cleared.
        if (this.userInfoListener != null) {
            UserView listener = (UserView) this.userInfoListener.get();
            if (listener != null) {
                listener.showUser(userInfo);
            }
        }
    }

    private void selectDefaultTab() {
        // Selects the first menu item. Like a tap, this runs onNavigationItemSelected and is
        // subject to its click throttle.
        this.bottomNavigationView.setSelectedItemId(this.bottomNavigationView.getMenu().getItem(0).getItemId());
    }

    private void restartNavigationPresenter() {
        // The old presenter is detached before the new one is created, so only one presenter
        // delivers to this activity. The new one uses a ClubRealmStore over this activity's Realm.
        if (this.navigationPresenter != null) {
            this.navigationPresenter.onDetach();
        }
        this.navigationPresenter = new UserInfoPresenter(this, new ClubRealmStore(getRealm()));
        this.navigationPresenter.onAttach();
    }

    @OnClick({R.id.btn_create})
    void onCreateEvent() {
        startActivity(new Intent(this, CreateEventActivity.class));
    }
}
