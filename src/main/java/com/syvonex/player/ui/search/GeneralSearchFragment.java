/*
 * Runs the search screen: a SearchView in the options menu, a pager of search pages and the host
 * activity's tab layout. It relays events to child pages through weak-reference lists of query,
 * club-list and user listeners. onCreate attaches the user presenter, and showUser then creates
 * the club presenter unless a club is already selected. Picking a club, the first non-empty query
 * or an empty club result sets clubSelected and, through resetClubs, switches the pager to events
 * mode and drops all club listeners. The tab index, query and clubSelected flag survive recreation
 * in saved state.
 */
package com.syvonex.player.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.presentation.events.SearchListener;
import com.syvonex.player.core.presentation.events.ViewStateHolder;
import com.syvonex.player.core.presentation.profile.ClubListPresenter;
import com.syvonex.player.core.presentation.profile.ClubListView;
import com.syvonex.player.core.presentation.profile.UserContainer;
import com.syvonex.player.core.presentation.profile.UserProfilePresenter;
import com.syvonex.player.core.presentation.profile.UserView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.TabPagerBinder;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.PageChangeHost;
import com.syvonex.player.view.CustomTabLayout;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import syvonex.socialgoal.R;

public class GeneralSearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, ClubListView, UserContainer, UserView, PageChangeHost, AdminAndUserClubsFragment.OnClubSelectedListener, ClubsSearchListener, SearchTabsView {

    public static final String TAG = "GeneralSearchFragment";

    private static final String EXTRA_TAB_INDEX = "tab_index";
    private static final String EXTRA_SEARCH_QUERY = "search_query";

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private CustomTabLayout tabLayout;
    private SearchView searchView;

    private Realm realm;

    private ClubListPresenter clubsPresenter;
    private UserProfilePresenter searchPresenter;
    private SearchPagerAdapter pagerAdapter;

    /**
     * Any value other than -1 becomes the starting page in onCreateView unless saved state names a
     * tab; each page scroll sets it back to -1.
     */
    private int pendingTabIndex = -1;

    /**
     * Stays READONLY until showUser supplies the user's role, which is then passed to the club
     * presenter.
     */
    private UserRole userRole = UserRole.READONLY;

    /**
     * onCreate puts an empty LinkedList here for every label except UNDEFINED; getEventsByLabel
     * hands out this same map, so all callers share one set of lists.
     */
    private HashMap<EventLabel, List<Event>> eventsByLabel = new HashMap<>();

    private SparseArray<String> titles = new SparseArray<>(10);

    /**
     * Trimmed search text. It is null until typed or restored and goes back to null when the
     * search item collapses; an empty string is never re-applied to the SearchView.
     */
    private String query;

    /**
     * Once true, the pager is in events mode; no code here sets it back to false, and it survives
     * recreation through saved state.
     */
    private boolean clubSelected = false;

    private int currentPosition = 0;

    private TabPagerBinder tabLayoutHelper = new TabPagerBinder();

    private int initialPage;
    private static final String EXTRA_CLUB_SELECTED = "extra_club_selected";

    public static GeneralSearchFragment newInstance(int position) {
        GeneralSearchFragment generalSearchFragment = new GeneralSearchFragment();

        Bundle args = new Bundle();
        args.putInt("navigation_menu_page", position);
        generalSearchFragment.setArguments(args);

        return generalSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setHasOptionsMenu(true);

        Bundle extras = getArguments();

        // Without arguments initialPage stays 0; with arguments that lack the key it becomes -1.
        if (extras != null) {
            initialPage = extras.getInt("navigation_menu_page", -1);
        }

        EventLabel[] allEventsLabels = EventLabel.values();

        for (EventLabel Label : allEventsLabels) {
            if (EventLabel.UNDEFINED != Label)
                eventsByLabel.put(Label, new LinkedList<Event>());
        }

        // Only query and clubSelected are restored here; the tab index is read in onCreateView,
        // once the pager exists.
        if (savedInstance != null) {
            query = savedInstance.getString(EXTRA_SEARCH_QUERY, "");
            clubSelected = savedInstance.getBoolean(EXTRA_CLUB_SELECTED, false);
        }

        // The Realm instance is held for the fragment's whole lifetime and closed once in
        // onDestroy, so each onCreate is matched by one close.
        realm = Realm.getDefaultInstance();
        Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());

        // The presenter gets this fragment as its UserView. showUser, not onCreate, creates the
        // club presenter, and refresh attaches this presenter again.
        searchPresenter = new UserProfilePresenter(this);
        searchPresenter.onAttach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // Runs before the null check because it installs a new SearchView and sets the field when
        // the menu item has no action view.
        setupSearchMenuItem(searchMenuItem);

        if (searchView == null) {
            Log.e(TAG, "SearchView == null; Can't configure search view in GeneralSearchFragment properly");
            getCommonFactory().getExceptionLogger().reportException(new IllegalStateException("SearchView == null"));
            return;
        }

        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.GONE);
        searchIcon.setImageDrawable(null);
        // Posted so the keyboard is hidden after the SearchView setup already queued on the UI
        // thread; viewPager is null once the views are unbound.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null) {
                    SystemUtils.hideKeyboard(viewPager);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_general_search, container, false);

        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);

        // The host must be a SearchActivity or the cast throws; its shared tab layout is borrowed
        // and made visible for these pages.
        attachTabLayout(getActivity());
        // Start page order: a saved tab index wins, then a pending tab index, otherwise 0; e.g.
        // pending 1 with saved 2 opens page 2.
        int currentItemIndex = 0;
        if (pendingTabIndex != -1) {
            currentItemIndex = pendingTabIndex;
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TAB_INDEX)) {
            currentItemIndex = savedInstanceState.getInt(EXTRA_TAB_INDEX);
        }
        pagerAdapter = new SearchPagerAdapter(getContext(), getChildFragmentManager());
        pagerAdapter.setEventsMode(clubSelected);
        viewPager.setAdapter(pagerAdapter);

        // Wraps the tab layout's own page listener, so the tab indicator still follows the pager
        // while scrolls clear the pending tab and each selected page is logged.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pendingTabIndex = -1;
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                getExceptionLogger().logMessage(TAG, "onPageSelected -> Position:" + position);
                currentPosition = position;
                super.onPageSelected(position);
            }
        };

        // Drops any listeners left on the pager, lets the tab layout link itself, then adds the
        // wrapper that onDestroyView removes by reference.
        viewPager.clearOnPageChangeListeners();
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);


        viewPager.setCurrentItem(currentItemIndex);
        viewPager.setOffscreenPageLimit(2);

        tabLayoutHelper.bindViewPager(tabLayout, viewPager);

        // After the view is recreated, the club presenter built by showUser already exists and is
        // re-attached here; on first creation it is still null and showUser attaches it.
        if (clubsPresenter != null) {
            clubsPresenter.onAttach();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
        realm.close();
    }

    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onDestroyView() {
        // Tears down in reverse of onCreateView while viewPager and tabLayout are still set; the
        // tab helper must be unbound before detachTabLayout clears tabLayout.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;

        tabLayoutHelper.unbindViewPager(tabLayout);

        if (clubsPresenter != null) {
            clubsPresenter.onDetach();
        }

        detachTabLayout();

        searchPresenter.onDetach();

        super.onDestroyView();
    }

    /**
     * Pages register through applyFilter or getEventsByLabel. Entries are weak, so a collected
     * page is dropped the next time a broadcast reaches it. The same listener can be added more
     * than once and then hears each event that many times.
     */
    private List<WeakReference<SearchListener>> queryListeners = new LinkedList<>();

    @Override
    public boolean onQueryTextChange(String query) {
        // e.g. "  ab " is stored and broadcast as "ab". The first non-empty text while no club is
        // selected switches the pager to events mode, and later text does not repeat that switch.
        this.query = query.trim();

        if (!clubSelected && !this.query.isEmpty()) {
            clubSelected = true;
            resetClubs();
        }

        Iterator<WeakReference<SearchListener>> iterator = queryListeners.iterator();
        while (iterator.hasNext()) {
            SearchListener listener = iterator.next().get();
            if (listener != null)
                listener.onQueryTextChange(this.query);
            else
                iterator.remove();//garbage collector
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submit broadcasts the trimmed text but, unlike a text change, never switches the pager
        // to events mode.
        this.query = query.trim();
        Iterator<WeakReference<SearchListener>> iterator = queryListeners.iterator();
        while (iterator.hasNext()) {
            SearchListener listener = iterator.next().get();
            if (listener != null)
                listener.onQueryTextSubmit(this.query);
            else
                iterator.remove();//garbage collector
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.requestFocus();
        SystemUtils.hideKeyboard(getActivity());
        // searchView is null until the options menu is built. A non-empty stored query is put back
        // with submit true, so listeners get both a text change and a submit; an empty one is left
        // alone.
        if (searchView != null && query != null) {
            if (query.equals(""))
                return;
            searchView.setQuery(query, true);
        }
    }

    /**
     * Child club lists register through addClubListener, and each fan-out method below drops
     * collected entries. resetClubs empties the list, so no page gets club updates in events mode.
     */
    private List<WeakReference<ClubListView>> clubListeners = new LinkedList<>();

    @Override
    public void addClubListener(ClubListView clubView) {
        // There is no duplicate check, so a view that registers twice receives every club update
        // twice.
        clubListeners.add(new WeakReference<ClubListView>(clubView));
    }

    @Override
    public void showClubs(List<Club> clubs) {
        Iterator<WeakReference<ClubListView>> iterator = clubListeners.iterator();
        while (iterator.hasNext()) {
            ClubListView clubListView = iterator.next().get();
            if (clubListView != null)
                clubListView.showClubs(clubs);
            else
                iterator.remove();
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void appendClubs(List<Club> clubs) {
        Iterator<WeakReference<ClubListView>> iterator = clubListeners.iterator();
        while (iterator.hasNext()) {
            ClubListView clubListView = iterator.next().get();
            if (clubListView != null)
                clubListView.appendClubs(clubs);
            else
                iterator.remove();
        }
    }

    @Override
    public void showLoadingMore() {
        Iterator<WeakReference<ClubListView>> iterator = clubListeners.iterator();
        while (iterator.hasNext()) {
            ClubListView clubListView = iterator.next().get();
            if (clubListView != null)
                clubListView.showLoadingMore();
            else
                iterator.remove();
        }
    }

    @Override
    public void showRefreshing() {
        Iterator<WeakReference<ClubListView>> iterator = clubListeners.iterator();
        while (iterator.hasNext()) {
            ClubListView clubListView = iterator.next().get();
            if (clubListView != null)
                clubListView.showRefreshing();
            else
                iterator.remove();
        }
    }

    @Override
    public void showEmpty3() {
        Log.e(TAG, " No available clubs ");
        clubSelected = true;
        resetClubs();
    }

    @Override
    public void onNoResults() {

    }

    @Override
    public void showError(String error) {

        Log.d(TAG, "showError = " + error);
        getCommonFactory().getToastProvider().showText(error, 1, 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Nothing is written while viewPager is null; restore then yields an empty query,
        // clubSelected false and a pending or zero tab. A saved null query also comes back as an
        // empty string.
        if (viewPager != null) {

            outState.putInt(EXTRA_TAB_INDEX, viewPager.getCurrentItem());
            outState.putString(EXTRA_SEARCH_QUERY, query);
            outState.putBoolean(EXTRA_CLUB_SELECTED, clubSelected);
        }
    }

    @Override
    public List<Club> getClubs() {
        // Before showUser has built the club presenter this returns a new empty list, so an early
        // child starts empty and depends on later showClubs calls.
        if (clubsPresenter != null)
            return clubsPresenter.getClubs();
        else
            return new LinkedList<>();
    }

    @Override
    public void onClubSelected(Club club) {
        // The flag is set before the text changes, so the onQueryTextChange that setQuery fires
        // sees clubSelected true and does not reset again; submit false only fills the field.
        clubSelected = true;
        searchView.setQuery(club.getName(), false);
        resetClubs();
    }

    @Override
    public SparseArray<String> getTabTitles() {
        return titles;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forward the result to the third page's fragment
        Fragment userNotificationsSettings = pagerAdapter.getFragmentAt(2);
        // Index 2 is the third page; a null from getFragmentAt is skipped, and the base handler
        // runs in either case.
        if (userNotificationsSettings != null) {
            userNotificationsSettings.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private User currentUser;

    @Override
    public User getCurrentUser() {
        return currentUser;
    }

    @Override
    public void showUser(User user) {
        // User views are told before the role is stored. The club presenter is built at most once,
        // using the role of the first user seen while no club is selected.
        currentUser = user;

        notifyUserListeners(user);

        userRole = user.getUserRole();

        if (clubsPresenter == null && !clubSelected) {
            clubsPresenter = new ClubListPresenter(this, getCommonFactory(), userRole);
            clubsPresenter.onAttach();
        }
    }

    @Override
    public void refresh() {
        searchPresenter.onAttach();
    }

    /**
     * CopyOnWriteArrayList allows the index-based removal in the loops below; each add or remove
     * copies the backing array.
     */
    private CopyOnWriteArrayList<WeakReference<UserView>> userListeners = new CopyOnWriteArrayList<>();

    private void notifyUserListeners(User user) {

        // After index i is removed the next entry shifts down into i, so i is decremented to read
        // it; e.g. with [a, dead, b] the dead entry goes at 1 and b is then read at 1.
        for (int i = 0; i < userListeners.size(); i++) {
            UserView userView = userListeners.get(i).get();

            if (userView != null)
                userView.showUser(user);
            else {
                userListeners.remove(i);
                i--;
            }
        }
    }

    @Override
    public void addUserView(UserView userView) {
        userListeners.add(new WeakReference<UserView>(userView));
    }

    @Override
    public void removeUserView(UserView userView) {
        // Removes every entry equal to userView, not just the first, and prunes collected entries
        // on the way.
        for (int i = 0; i < userListeners.size(); i++) {
            WeakReference<UserView> wr = userListeners.get(i);
            UserView listener = wr.get();

            if (listener != null) {
                if (listener.equals(userView)) {
                    userListeners.remove(i);
                    i--;
                }
            } else {
                userListeners.remove(i);//garbage collector
                i--;
            }
        }
    }

    @Override
    public Map<EventLabel, List<Event>> getEventsByLabel(SearchListener listener) {
        // Fetching the map also registers the caller as a query listener, so each call adds
        // another entry; the map returned is the shared field itself.
        applyFilter(listener);

        return eventsByLabel;
    }

    @Override
    public void applyFilter(SearchListener listener) {
        queryListeners.add(new WeakReference<SearchListener>(listener));
    }

    @Override
    public void clearFilter(SearchListener listener) {
        // Uses the same shift-back removal as removeUserView: every matching entry and every
        // collected entry is removed.
        for (int i = 0; i < queryListeners.size(); i++) {
            WeakReference<SearchListener> wr = queryListeners.get(i);
            SearchListener l = wr.get();

            if (l != null) {
                if (l.equals(listener)) {
                    queryListeners.remove(i);
                    i--;
                }
            } else {
                queryListeners.remove(i);//garbage collector
                i--;
            }
        }
    }

    @Override
    public boolean isPageEnabled(int pageIndex) {

        return viewPager != null && viewPager.getCurrentItem() == pageIndex;
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        // With no pager it throws when SystemUtils.isNotReleaseBuild returns true and only logs
        // otherwise; removal below only ever logs.
        if (viewPager != null)
            viewPager.addOnPageChangeListener(pageChangeListener);
        else if (SystemUtils.isNotReleaseBuild("release")) {
            throw new IllegalStateException("Can't add OnPageChangeListener; ViewPager == null ");
        } else
            Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageChangeListener);
        else
            Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
    }

    private void attachTabLayout(Activity activity) {
        // The cast throws unless the host is a SearchActivity; the toolbar gets scroll flags 0
        // through UiUtils.
        SearchActivity searchActivity = (SearchActivity) activity;
        tabLayout = searchActivity.getRootTabLayout();
        tabLayout.setVisibility(View.VISIBLE);
        UiUtils.setScrollFlags(searchActivity.getToolbar(), 0);
    }

    private void detachTabLayout() {
        tabLayout = null;
    }

    /**
     * Recursively find the EditText
     */
    private EditText findEditText(View view) {
        // Searches depth-first in child order and returns the first EditText reached, or null if
        // there is none; any exception during the walk is printed and also yields null.
        try {

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    EditText editText = findEditText(viewGroup.getChildAt(i));
                    if (editText != null) {
                        return editText;
                    }
                }
            } else if (view instanceof EditText) {
                Log.d(TAG, "found edit text");
                return (EditText) view;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void resetClubs() {
        // Needs the pagerAdapter and viewPager set up by onCreateView. It drops every club
        // listener so club pushes stop reaching pages, switches the adapter to events mode, tells
        // the pager its data changed and requests a new layout.
        clubListeners.clear();
        pagerAdapter.setEventsMode(true);
        pagerAdapter.notifyDataSetChanged();
        viewPager.requestLayout();
    }

    private void setupSearchMenuItem(final MenuItem searchMenuItem) {
        final Context context = getContext();
        // Returns before wiring any listener when the item or context is missing;
        // onCreateOptionsMenu then continues with its own searchView check.
        if (searchMenuItem == null || context == null)
            return;

        searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // When the menu resource supplies no action view, a SearchView is created and installed,
        // so the rest of this method has one.
        if (searchView == null) {
            MenuItemCompat.setShowAsAction(searchMenuItem,
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            searchView = new SearchView(context);
            MenuItemCompat.setActionView(searchMenuItem, searchView);
        }

        searchView.setQueryHint(context.getString(R.string.global_search_search_view_hint));

        // captured before expanding, which may reset the query text
        final String currentQuery = this.query;
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Iterator<WeakReference<SearchListener>> iterator = queryListeners.iterator();
                while (iterator.hasNext()) {
                    SearchListener listener = iterator.next().get();
                    if (listener != null)
                        listener.onViewStateChanged(new ViewStateHolder(ViewStateHolder.State.VIEW_EXPANDED));
                    else
                        iterator.remove();//garbage collector
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Collapsing ends the search screen. The item is expanded again so the field stays
                // up, listeners hear VIEW_COLLAPSED, and the query is dropped so it is not
                // restored. The activity then finishes, and returning false refuses the collapse.
                MenuItemCompat.expandActionView(searchMenuItem);

                Iterator<WeakReference<SearchListener>> iterator = queryListeners.iterator();
                while (iterator.hasNext()) {
                    SearchListener listener = iterator.next().get();
                    if (listener != null)
                        listener.onViewStateChanged(new ViewStateHolder(ViewStateHolder.State.VIEW_COLLAPSED));
                    else
                        iterator.remove();//garbage collector
                }
                query = null;
                getActivity().finish();
                return false;
            }
        });


        // The keyboard search action submits the current text directly, and returning false leaves
        // the action unconsumed; if no EditText is found, this hook is skipped.
        EditText editText = findEditText(searchView);
        if (editText != null) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        onQueryTextSubmit(searchView.getQuery().toString());
                    }
                    return false;
                }
            });
        }

        // Expands the item up front and keeps the keyboard hidden and the field unfocused, so the
        // screen opens on the pages rather than the keyboard.
        MenuItemCompat.expandActionView(searchMenuItem);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        searchView.clearFocus();
        // Re-applies and submits the query captured before expansion; a null or empty query leaves
        // the field as it is.
        if (searchView != null && currentQuery != null) {
            if (currentQuery.equals(""))
                return;
            searchView.setQuery(currentQuery, true);
        }
    }
}
