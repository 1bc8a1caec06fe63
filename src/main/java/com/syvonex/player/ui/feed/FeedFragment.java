/*
 * Hosts the tabbed event feed inside a NavigationActivity. It borrows the activity's TabLayout and
 * floating action button, builds a FeedPagerAdapter for the chosen navigation page, and keeps tabs
 * and pager in step. It also passes the current User to weakly held UserView listeners; the user
 * comes from a UserContainer host or is loaded through UserProfilePresenter, and the FAB is shown
 * only for admins. Search text is trimmed and sent to weakly held SearchListener children. Every
 * registration made in onCreateView (event bus, back-stack listener, host, presenter) is undone in
 * onDestroyView.
 */
package com.syvonex.player.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.syvonex.player.core.presentation.events.SearchListener;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.presentation.profile.UserContainer;
import com.syvonex.player.core.presentation.profile.UserProfilePresenter;
import com.syvonex.player.core.presentation.profile.UserView;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.TabPagerBinder;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.PageChangeHost;
import com.syvonex.player.ui.ScrollListener;
import com.syvonex.player.ui.feed.fab_behavior.FabVisibilityEvent;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.ClubsSearchListener;
import com.syvonex.player.ui.search.SearchActivity;
import com.syvonex.player.ui.search.SearchTabsView;
import com.syvonex.player.view.CustomTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import syvonex.socialgoal.R;

/**
 * Events screen with tabs.
 * Also in charge of passing the User object to registered listeners.
 */
public class FeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener,
        UserContainer,
        UserView,
        PageChangeHost, ClubsSearchListener, SearchTabsView {

    // Constants
    // ---------

    public static final String TAG = FeedFragment.class.getSimpleName();

    // UI References
    // -------------

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    // Data
    // ----

    private CustomTabLayout tabLayout;
    /**
     * The FAB, like tabLayout, is borrowed from the NavigationActivity in bindNavigationActivity
     * and set to null in unbindNavigation. Every later use checks it for null.
     */
    private FloatingActionButton fab;
    private FeedPagerAdapter pagerAdapter;
    /**
     * Set only when the activity implements UserContainer. refresh delegates to it, and
     * onDestroyView unregisters from it and clears it.
     */
    private UserContainer host;
    private UserProfilePresenter presenter;
    private User user;
    private final AuthConfig titleProvider = new LocalAuthConfig();
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    // if different from -1, will move to this tab index when the View is ready
    private int pendingTabIndex = -1;
    /**
     * Holds the navigation menu page read from the arguments. -1 means none was given, and
     * onCreateView then uses the Context constructor of FeedPagerAdapter.
     */
    private int navigationPage = -1;
    /**
     * Starts as READONLY, so the FAB stays hidden until showUser reports a role. onPageSelected
     * and changeFabState read it.
     */
    private UserRole userRole = UserRole.READONLY;
    /**
     * Holds one list per EventLabel except UNDEFINED, created in onCreate. getEventsByLabel hands
     * the map out by reference, so all callers share the same lists.
     */
    private HashMap<EventLabel, List<Event>> eventsByLabel = new HashMap<>();
    private SparseArray<String> tabTitles = new SparseArray<>(10);

    // Search support fields
    private List<WeakReference<SearchListener>> queryListeners = new LinkedList<>();
    /**
     * Holds the last trimmed search text, returned by getQuery. It is null until the first query
     * arrives.
     */
    private String query = null;
    /**
     * Set to the selected page in onPageSelected and read through getCurrentPosition.
     */
    private int currentPosition = 0;


    /**
     * Entries are weak, so listeners are not kept alive by this fragment. Cleared entries are
     * dropped when removeUserView or notifyUserListeners reaches them.
     */
    private CopyOnWriteArrayList<WeakReference<UserView>> userListeners = new CopyOnWriteArrayList<>();
    private TabPagerBinder tabSyncHelper = new TabPagerBinder();

    /**
     * Posted to the FAB rather than run at once. The null check covers a view that was unbound
     * before the post ran.
     */
    private Runnable showFabRunnable = new Runnable() {
        @Override
        public void run() {
            if (fab != null) {
                fab.show();
            }
        }
    };

    private Runnable hideFabRunnable = new Runnable() {
        @Override
        public void run() {
            if (fab != null) {
                fab.hide();
            }
        }
    };

    // Factory methods
    // ---------------

    public static FeedFragment newInstance(int feedPage) {
        FeedFragment fragment = new FeedFragment();

        Bundle args = new Bundle();

        // onCreate reads the page back under the same key. It decides which tab set
        // FeedPagerAdapter builds.
        args.putInt("navigation_menu_page", feedPage);

        fragment.setArguments(args);

        return fragment;
    }

    // Fragment lifecycle methods
    // --------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        // Without arguments, navigationPage stays -1.
        if (args != null) {
            navigationPage = args.getInt("navigation_menu_page", -1);
        }


        // one list of Event-s per defined label
        for (EventLabel label : EventLabel.values()) {
            // UNDEFINED gets no list, so eventsByLabel.get(UNDEFINED) returns null.
            if (EventLabel.UNDEFINED != label) {
                final List<Event> list = new LinkedList<>();
                eventsByLabel.put(label, list);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only the feed menu is shown.
        menu.clear();

        inflater.inflate(R.menu.feed_menu, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        // Registered here and unregistered in onDestroyView, so changeFabState receives
        // FabVisibilityEvent only while the view exists.
        EventBus.getDefault().register(this);

        setUnbinder(ButterKnife.bind(this, view));

        // Must run before the pager setup below, which passes tabLayout to the page change
        // listener and to setupWithViewPager. The cast inside fails if the activity is not a
        // NavigationActivity.
        bindNavigationActivity(getActivity());

        // Choosing the starting tab: a saved tab_index wins, then a tab requested through
        // selectTab before the view existed, then the first tab.
        int tabIndex = (pendingTabIndex != -1) ? pendingTabIndex : 0;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("tab_index")) {
                tabIndex = savedInstanceState.getInt("tab_index");
            }
        }

        // Read the User from the Activity (if passed)
        final FragmentActivity activity = getActivity();

        if (activity instanceof UserContainer) {
            host = (UserContainer) activity;
            // Registering with the host makes its later user updates reach showUser here.
            host.addUserView(this);
            user = host.getCurrentUser();
        }

        presenter = new UserProfilePresenter(this);

        if (user != null) {
            // Posted so showUser runs after onCreateView has returned and the pager and FAB are
            // set up. Without a host user, the presenter is attached to load one.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    showUser(user);
                }
            });
        } else {
            presenter.onAttach();
        }

        final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;

        setupActionBar(appCompatActivity);

        // When the back stack becomes empty, the feed's title and logo are put back on the action
        // bar.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final FragmentManager fm = getFragmentManager();

                if (fm != null && fm.getBackStackEntryCount() == 0) {
                    setupActionBar(appCompatActivity);
                }
            }
        };

        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // -1 means no page argument, which gives the default titles and page 0. Otherwise the
        // factory picks titles by page, and for page 0 also by the user's demo status. The user
        // may still be null here while the presenter loads it.
        if (navigationPage == -1) {
            pagerAdapter = new FeedPagerAdapter(getContext(), getChildFragmentManager());
        } else {
            pagerAdapter = FeedPagerAdapter.createAdapter(getContext(), getChildFragmentManager(), navigationPage, user);
        }

        // set new adapter
        viewPager.setAdapter(pagerAdapter);

        // create and set page change listener
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll cancels a tab requested earlier through selectTab.
                pendingTabIndex = -1;
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                getExceptionLogger().logMessage(TAG, "onPageSelected -> Position:" + position);

                // For admins, the FAB is shown again each time a page is selected, even if it was
                // hidden through changeFabState.
                if (userRole == UserRole.ADMIN) {
                    pendingTabIndex = -1;
                    updateFabVisibility(true);
                }

                currentPosition = position;

                // Null when the page was never instantiated or its weak reference has been
                // cleared. Otherwise a ScrollListener page is notified through onListScrolled.
                final Fragment fragment = pagerAdapter.getFragmentAt(position);

                if (fragment != null && fragment instanceof ScrollListener) {
                    ((ScrollListener) fragment).onListScrolled();
                }

                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }
        };

        final int initialTab = tabIndex;

        // Posted so the jump to the starting tab happens after the adapter is set. The pager may
        // already be null if the view was destroyed in between.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null) {
                    viewPager.setCurrentItem(initialTab);
                }
            }
        });

        // Update TabLayout UI with current page info
        viewPager.clearOnPageChangeListeners();

        // setupWithViewPager builds the tabs from the adapter's page titles. The feed's own
        // listener is added after it, and TabPagerBinder then binds the two.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabSyncHelper.bindViewPager(tabLayout, viewPager);

        return view;
    }
    // View and UI management
    // ----------------------

    @Override
    public void onDestroyView() {
        // The adapter is detached first. Each registration made in onCreateView is then undone
        // below.
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;

        tabSyncHelper.unbindViewPager(tabLayout);

        // Clears fab and tabLayout, so the posted runnables and updateFabVisibility see null
        // instead of views from a destroyed layout.
        unbindNavigation();

        EventBus.getDefault().unregister(this);

        getFragmentManager().removeOnBackStackChangedListener(backStackListener);

        // unregister ourselves and clear the reference from the host Activity
        if (host != null) {
            host.removeUserView(this);
            host = null;
        }

        presenter.onDetach();

        super.onDestroyView();
    }


    // Menu options
    // ------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.search) {

            final Intent intent = new Intent(getActivity(), SearchActivity.class);

            startActivity(intent);

            return true;
        }

        Log.e(TAG, "Undefined onOptionsItemSelected = " + item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is trimmed once, and the same text goes to every live listener. Cleared
        // references are removed through the iterator during the walk.
        this.query = query.trim();

        Iterator<WeakReference<SearchListener>> iterator = queryListeners.iterator();

        while (iterator.hasNext()) {
            SearchListener strongListener = iterator.next().get();

            if (strongListener != null) {
                strongListener.onQueryTextSubmit(this.query);
            } else {
                iterator.remove();
            }
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Same walk as onQueryTextSubmit, run on each text change.
        this.query = query.trim();

        Iterator<WeakReference<SearchListener>> iterator = queryListeners.iterator();

        while (iterator.hasNext()) {
            SearchListener strongListener = iterator.next().get();

            if (strongListener != null) {
                strongListener.onQueryTextChange(this.query);
            } else {
                iterator.remove();
            }
        }

        return true;
    }


    // Lifecycle methods
    // -----------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreateView reads back, so a recreated fragment reopens the
        // same tab.
        if (viewPager != null) {
            outState.putInt("tab_index", viewPager.getCurrentItem());
        }
    }

    // Public methods
    // --------------

    @Override
    public void applyFilter(SearchListener queryListener) {
        // Duplicates are not checked. A listener added twice gets each query twice, until
        // clearFilter removes both entries.
        queryListeners.add(new WeakReference<SearchListener>(queryListener));
    }

    public void selectTab(int selectedTabIndex) {
        // -1 is treated as the first tab.
        if (selectedTabIndex == -1) {
            selectedTabIndex = 0;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(selectedTabIndex, true);
        } else {
            // Without a view the index is kept. onCreateView then uses it as the starting tab,
            // unless saved state holds one.
            pendingTabIndex = selectedTabIndex;
        }
    }

    @Override
    public void addUserView(UserView view) {
        userListeners.add(new WeakReference<UserView>(view));
    }


    @Override
    public void clearFilter(SearchListener underTest) {
        // Walks by index and steps back after each removal, so the entry that shifts into the
        // freed slot is still checked. For example, removing at index 2 sets index to 1, and the
        // increment brings it back to 2. Every matching entry is removed, not just the first.
        int index = 0;

        while (index < queryListeners.size()) {
            final SearchListener listener = queryListeners.get(index).get();

            if (listener != null) {
                if (listener.equals(underTest)) {
                    queryListeners.remove(index--);
                }
            } else {
                // remove this one, it has been garbage collected
                queryListeners.remove(index--);
            }

            index++;
        }
    }


    @Override
    public void removeUserView(UserView underTest) {

        int index = 0;

        // Same removal walk as clearFilter. Here each removal copies the copy-on-write array.
        while (index < userListeners.size()) {
            final UserView listener = userListeners.get(index).get();

            if (listener != null) {
                if (listener.equals(underTest)) {
                    userListeners.remove(index--);
                }
            } else {
                // remove this one, it has been garbage collected
                userListeners.remove(index--);
            }

            index++;
        }
    }


    @Override
    public void showUser(User user) {
        // Stored first, so getCurrentUser already returns this user while listeners are being
        // notified.
        this.user = user;

        // Log the current user
        // --------------------

        Crashlytics.setUserName(user.getFullName());
        Crashlytics.setUserIdentifier(user.getUserToken());

        // Update Fab
        // ----------

        final UserRole userRole = user.getUserRole();

        // The role field changes only for the three known roles. An unknown role hides the FAB but
        // keeps the previous role, which changeFabState goes on using.
        switch (userRole) {
            case ADMIN:
                this.userRole = UserRole.ADMIN;
                updateFabVisibility(true);
                break;
            case READONLY:
                this.userRole = UserRole.READONLY;
                updateFabVisibility(false);
                break;
            case DEMO_USER:
                this.userRole = UserRole.DEMO_USER;
                updateFabVisibility(false);
                break;
            default:
                // hide FAB for unknown user types
                updateFabVisibility(false);
                Log.e(TAG, "Not supported UserRole. UserRole = " + userRole);
                break;
        }

        // Each live UserView then receives the same user.
        notifyUserListeners(user);
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Children call this to follow page changes. When there is no pager, it throws if
        // SystemUtils.isNotReleaseBuild returns true and otherwise only logs.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(listener);
        } else {
            if (SystemUtils.isNotReleaseBuild("release")) {
                throw new IllegalStateException("Can't add OnPageChangeListener; ViewPager == null ");
            } else {
                Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
            }
        }
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(listener);
        } else {
            Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
        }
    }

    @Override
    public boolean isPageEnabled(int position) {
        // True only for the page currently shown, and false whenever there is no pager.
        return viewPager != null && viewPager.getCurrentItem() == position;
    }

    @Override
    public SparseArray<String> getTabTitles() {
        // Returned by reference, so a change made by one caller is seen by every other caller.
        return tabTitles;
    }

    @Override
    public String getQuery() {
        return query;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    // Overridden methods
    // ------------------

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public void showError(String error) {
        Log.d(TAG, "showError = " + error);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void refresh() {
        // With a host, the refresh is delegated to it. Otherwise the presenter is attached again
        // to reload the user.
        if (host != null) {
            host.refresh();
        } else {
            // There is no host Activity, so just refresh yourself
            presenter.onAttach();
        }
    }

    @Override
    public User getCurrentUser() {
        return user;
    }

    @Override
    public Map<EventLabel, List<Event>> getEventsByLabel(SearchListener listener) {
        // Asking for the lists also subscribes the caller to search queries. Each call adds one
        // more weak listener entry.
        applyFilter(listener);

        return eventsByLabel;
    }

    // Event bus methods
    // -----------------

    @Subscribe
    public void changeFabState(FabVisibilityEvent visibilityEvent) {
        Log.d(TAG, "changeFabState. FabState = " + visibilityEvent.getVisible());

        // Visibility requests are followed only for admins. READONLY, DEMO_USER and any other role
        // hide the FAB.
        switch (userRole) {
            case ADMIN:
                if (visibilityEvent.getVisible()) {
                    updateFabVisibility(true);
                } else {
                    updateFabVisibility(false);
                }
                break;
            case READONLY:
            case DEMO_USER:
                updateFabVisibility(false);
                break;
            default:
                updateFabVisibility(false);
                Log.e(TAG, "Unknown UserRole. userRole = " + userRole);
        }
    }

    // Implementation details
    // ----------------------

    private void bindNavigationActivity(Activity activity) {
        // The cast requires the host to be a NavigationActivity. The FAB and TabLayout belong to
        // that activity, and this fragment only holds references to them until unbindNavigation.
        NavigationActivity navigationActivity = (NavigationActivity) activity;

        fab = navigationActivity.getFloatingActionButton();
        tabLayout = navigationActivity.getTabLayout();

        // Show the TabLayout when the FeedFragment is shown
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void unbindNavigation() {
        fab = null;
        tabLayout = null;
    }

    private void setupActionBar(AppCompatActivity activity) {
        final ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {

            final String title = titleProvider.getLabel(activity);
            actionBar.setTitle(title);

            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setLogo(R.drawable.action_bar_logo);
            actionBar.setDisplayShowHomeEnabled(true);

            setHasOptionsMenu(true);
        }
    }

    /**
     * Shows or hides the FAB.
     *
     * @param isShown show/hide FAB
     */
    private void updateFabVisibility(boolean isShown) {
        // A change is posted only when fab.isShown() differs from the request, so asking for the
        // current state does nothing. A null FAB, before binding or after unbinding, is only
        // logged.
        if (fab != null) {
            if (isShown && !fab.isShown()) {
                fab.post(showFabRunnable);
            } else if (!isShown && fab.isShown()) {
                fab.post(hideFabRunnable);
            }
        } else {
            Log.w(TAG, "FloatingButton visibility change failed; Fab == null");
        }
    }

    private void notifyUserListeners(User user) {
        // Unlike removeUserView, the index advances only past a live listener. A cleared entry is
        // removed, and the next entry is checked at the same index. For [A, cleared, B], the walk
        // calls A, removes the cleared entry, then calls B at index 1.
        int index = 0;

        while (index < userListeners.size()) {
            final UserView listener = userListeners.get(index).get();

            if (listener != null) {
                listener.showUser(user);
                index++;
            } else {
                // the next entry moves into this index after the removal
                userListeners.remove(index);
            }
        }
    }
}
