/*
 * Shows a searchable, paged list of clubs that the user can join, leave or open for management,
 * and merges search results with the user's own memberships. Pages from ClubListPresenter reach
 * clubsList through showClubs, which appends, and showRefreshedClubs, which replaces; before
 * either, applyMembership stamps each club with the status found in the user's admin and member
 * lists. Those lists come from MePresenter through showMe, which also decides whether the search
 * starts, is pulled again or waits. Location updates and the nearest-clubs distance setting drive
 * a location filter on the presenter. EventBus push events update single rows while the fragment
 * is resumed.
 */
package com.syvonex.player.ui.clubs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.core.api.environment.TimeoutHelperImpl;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.core.presentation.clubs.ClubListPresenter;
import com.syvonex.player.core.presentation.clubs.ClubLeavePresenter;
import com.syvonex.player.core.presentation.clubs.ClubListView;
import com.syvonex.player.core.presentation.clubs.LeaveClubView;
import com.syvonex.player.core.presentation.events.SearchListener;
import com.syvonex.player.core.presentation.events.ViewStateHolder;
import com.syvonex.player.core.presentation.profile.MePresenter;
import com.syvonex.player.core.presentation.profile.MeView;
import com.syvonex.player.core.presentation.profile.UserInfoPresenter;
import com.syvonex.player.core.presentation.profile.UserInfoView;
import com.syvonex.player.core.presentation.usermanagement.ClubStatisticsPresenter;
import com.syvonex.player.core.presentation.usermanagement.ClubStatisticsView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.gcm.ClubPushEvent;
import com.syvonex.player.presentation.LocationPresenter;
import com.syvonex.player.presentation.LocationView;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.DownloadingActivity;
import com.syvonex.player.ui.main.user_profile.UserClubsAdapter;
import com.syvonex.player.ui.management.users.club.ClubInfo;
import com.syvonex.player.ui.management.users.club.ClubManagementActivity;
import com.syvonex.player.ui.search.SearchTabsView;
import com.syvonex.player.ui.sport.EndlessScrollListener;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import syvonex.socialgoal.R;

/**
 * Acts as the view for several presenters and as the adapter's action listener, so all of their
 * callbacks land on this one instance and share its lists and adapter.
 */
public class ClubsListFragment extends BaseFragment
        implements ClubListView<Object>, LeaveClubView, SearchListener,
        ClubStatisticsView, MeView, UserInfoView, LocationView, UserClubsAdapter.ClubActionListener {
    public static final String TAG = ClubsListFragment.class.getSimpleName();
    @BindView(R.id.list)
    RecyclerView recyclerView;
    private ClubsRecyclerViewAdapter adapter;
    /**
     * Set by a swipe-to-refresh so that the next showMe pulls the search again; showMe clears it
     * only once a search holder is available.
     */
    private boolean refreshRequested = false;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Position passed to newInstance, or -1 when the argument is absent.
     */
    private int index;
    @BindView(R.id.suggested_clubs_label)
    TextView suggestedClubsLabel;
    private UserInfoPresenter clubStatusPresenter;
    private ClubLeavePresenter leaveClubPresenter;
    private ClubsRecyclerViewAdapter.JoinRequestListener itemClickListener;
    private AlertDialog dialog;
    private ClubRealmStore userStore;
    private MePresenter refreshPresenter;
    private List<Club> adminClubs;
    private List<Club> userClubs;
    private ClubList clubsList;
    private Realm realm;
    private ClubStatisticsPresenter userClubsPresenter;
    private UserInfoModel userModel;
    private ClubListPresenter searchPresenter;
    private SearchTabsView searchHolder;
    /**
     * Null until the first showMe, then fixed to whether the user belonged to any club at that
     * time; it decides whether nearby suggestions may apply.
     */
    private Boolean hasClubs = null;
    private LocationPresenter locationPresenter;
    private Location location;
    /**
     * Search radius for suggested clubs, taken from settings; a value below zero turns the
     * location filter off.
     */
    private int nearestClubsDistance;
    private EndlessScrollListener scrollListener;
    /**
     * Keeps the radius and the adapter in step when the nearest-clubs distance setting changes; it
     * is registered in onCreateView and removed in onDestroyView.
     */
    private Settings.SettingsListener prefsListener = new Settings.SettingsListener() {
        @Override
        public void onSettingChanged(String key) {
            if ("prefs_app_nearest_clubs_distance".equals(key)) {
                nearestClubsDistance = getCommonFactory().getSettings().getNearestClubsDistance();
                if (adapter != null) adapter.setMaxDistance(nearestClubsDistance);
            }
        }
    };


    @Override
    public void showData(Object progressId) {
        // The presenter passes the progress id as an Object; it must be a String here, or the cast
        // throws.
        onLoadFinished((String)progressId);
    }

    public void onTextChanged(String text) {


    }

    @Override
    public void updateData(Object progressId) {
       onTextChanged((String)progressId);
    }






    @Override
    public boolean onViewStateChanged(ViewStateHolder viewState) {
        return true;
    }



    /**
     * The index goes into the arguments bundle so that it survives fragment recreation; onCreate
     * reads it back.
     */
    public static ClubsListFragment newInstance(int index) {
        ClubsListFragment fragment = new ClubsListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showClubs(List<Club> clubs) {
        // Statuses are merged from the user's clubs before the page is appended, so the new rows
        // show the right membership.
        applyMembership(clubs);
        clubsList.addClubs(clubs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClubStatusChanged(int adapterPosition, Club club, ClubStatus newClubStatus) {
        // A PENDING status leaves the stored club untouched; any other status overwrites the row's
        // status when the position is in range. In every case the row is redrawn, the pending
        // marker is cleared and the status presenter is restarted.
        if(newClubStatus != ClubStatus.PENDING) {
            if (adapterPosition < clubsList.size() && clubsList.size() > 0) {
                Log.d(TAG, "clubStatusChanged: " + newClubStatus + ". update item...");
                clubsList.getClubs().get(adapterPosition).setStatus(newClubStatus);
            }
        }
        adapter.notifyItemChanged(adapterPosition);
        adapter.removePendingClub(club);
        clubStatusPresenter.onAttach();
    }



    @Override
    public void showUserInfo(UserInfoModel userModel) {
        showMe(userModel);
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }



    public void onLoadFinished(String progressId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Ends the endless-scroll loading state as well as the spinner, so the next page can be
        // requested.
        scrollListener.disableLoading();
    }

    @Override
    public void showLoading2() {
    }

    @Override
    public void hideLoading() {

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        scrollListener.disableLoading();
    }


    @Override
    public void showLocation(Location l) {
        // The location is handed to the adapter and kept here; the nearby filter is then
        // recomputed, and the search is rerun with the current query so that results match the new
        // position.
        if (adapter != null) {
            adapter.setCurrentLocation(l);
            adapter.notifyDataSetChanged();
        }
        location = l;
        refreshSuggestedLabel();
        String query = searchHolder != null ? searchHolder.getQuery() : null;
        searchPresenter.pullRefresh(query);
        Log.d(TAG, " locationRetrieved accuracy = " + l.getAccuracy() + " time = " + new Date(l.getTime()) + " provider = " + l.getProvider() + " radius = " + getCommonFactory().getSettings().getNearestClubsDistance());
    }




    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the location presenter can handle any request it started.
        if (locationPresenter != null) {
            locationPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach and cleared in onDetach; it routes join taps to the search presenter
        // together with the club store and the user model from showMe.
        itemClickListener = new ClubsRecyclerViewAdapter.JoinRequestListener() {
            @Override
            public void onJoinRequested(Club club, int adapterPosition) {
                searchPresenter.joinClub(club, adapterPosition, userStore, userModel);
            }
        };

    }




    @Override
    public void onLeaveFailed(Club club) {
        adapter.removePendingClub(club);
    }

    @Override
    public void onLeaveSucceeded(Club club) {

        // i counts alongside the iterator and serves as the row position for notifyItemChanged;
        // every row with a matching id is updated, not just the first.
        int i = 0;
        for (Iterator<Club> iterator = clubsList.getClubs().listIterator(); iterator.hasNext(); i++) {
            Club next = iterator.next();
            if (next.getClubID().equals(club.getClubID())) {
                next.setStatus(club.getStatus());
                adapter.notifyItemChanged(i);
            }
        }

        // Reset the cached event labels and the club's event labels
        List<EventLabel> eventLabels = new LinkedList<>();

        eventLabels.add(EventLabel.UPCOMING);
        eventLabels.add(EventLabel.DISCOVER_LIVE_GAMES);
        eventLabels.add(EventLabel.MY_TEAM);
        eventLabels.add(EventLabel.MORE_VIDEOS);
        eventLabels.add(EventLabel.FAVORITE);
        // Resets the stored times for five event labels and updates the club's event labels in
        // Realm after the user leaves.
        TimeoutHelperImpl.Companion.create(getContext()).resetTime(eventLabels);
        EventCache eventCache = new EventCache(realm);
        eventCache.updateClubEventLabels(club.getClubID());

        adapter.removePendingClub(club);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index", -1);

        }
        // Created once per fragment instance, so the club list and the search presenter survive
        // view recreation and are reused by onCreateView.
        clubsList = createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search_clubs_list, container, false);

        FragmentActivity activity = getActivity();
        setUnbinder(ButterKnife.bind(this, view));

        // The search holder may be the parent fragment or the activity; either way this fragment
        // registers as its filter so query changes arrive through the SearchListener callbacks.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SearchTabsView) {
            searchHolder = (SearchTabsView) parentFragment;
            searchHolder.applyFilter(this);
        } else if (activity instanceof SearchTabsView) {
            searchHolder = (SearchTabsView) activity;
            searchHolder.applyFilter(this);
        } else {
            Log.e(TAG, "SearchHolder not implemented in parent fragment/activity");
        }





        // Realm belongs to the hosting activity, which must be a DownloadingActivity or the cast
        // throws.
        realm = ((DownloadingActivity) getActivity()).getRealm();


        // Set the adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        recyclerView.addItemDecoration(new com.syvonex.player.view.DividerItemDecoration(getResources().getDrawable(R.drawable.event_list_divider)));

        // The adapter is kept across view recreation because it wraps clubsList; only the new
        // RecyclerView needs it set.
        if (adapter == null) {
            adapter = new ClubsRecyclerViewAdapter(getContext(), getCommonFactory(), itemClickListener, clubsList, this);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh first reloads the profile; showMe then sees refreshRequested and pulls
                // the search again, so memberships are current before the new results are merged.
                refreshPresenter.onAttach();
                refreshRequested = true;


            }
        });
        // Each end-of-list event asks the presenter for the next page; loading is unblocked again
        // in onLoadFinished or hideLoading.
        scrollListener = new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page) {
                searchPresenter.loadMore();
            }
        };
        recyclerView.addOnScrollListener( scrollListener);




        Realm realm = ((DownloadingActivity) getActivity()).getRealm();
        userStore = new ClubRealmStore(realm);

        // The radius is read before the profile load starts, so the first suggested-label decision
        // can use it.
        nearestClubsDistance = getCommonFactory().getSettings().getNearestClubsDistance();
        getCommonFactory().getSettings().addListener(prefsListener);
        refreshPresenter = new MePresenter(getCommonFactory(), this, this);
        leaveClubPresenter = new ClubLeavePresenter(getCommonFactory(), userStore, this);
        // Starts the profile load whose showMe callback drives the first search.
        refreshPresenter.onAttach();

        clubStatusPresenter = new UserInfoPresenter(this, userStore);


        // A statistics presenter left from an earlier view is detached before it is replaced.
        if (userClubsPresenter != null) {
            userClubsPresenter.onDetach();
        }
        userClubsPresenter = new ClubStatisticsPresenter(this, getCommonFactory());



        locationPresenter = new LocationPresenter( this, this, this.getCommonFactory(), getLifecycle());
        locationPresenter.onAttach();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search presenter lives as long as the fragment, so it is detached here rather than
        // in onDestroyView.
        searchPresenter.onDetach();
        if (userClubsPresenter != null) {
            userClubsPresenter.onDetach();
            userClubsPresenter = null;
        }
    }


    @Override
    public void onDestroyView() {

        // Releases the dialog, the settings listener, the search filter and the view-bound
        // presenters, matching their setup in onCreateView.
        if (dialog != null) dialog.dismiss();

        getCommonFactory().getSettings().removeListener(prefsListener);
        if (searchHolder != null) {
            searchHolder.clearFilter(this);
            searchHolder = null;
        }
        if (locationPresenter != null) locationPresenter.onDetach();
        refreshPresenter.onDetach();
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        itemClickListener = null;
    }


    @Override
    public void onClubClicked(final Club club) {
        showManageClub(club);

    }

    @Override
    public void onLeaveClicked(final Club club) {
        // Confirming marks the club pending in the adapter before the leave request;
        // onLeaveSucceeded or onLeaveFailed removes the mark.
        dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog).setMessage(getString(R.string.are_you_sure_leave, club.getName()))
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.addPendingClub(club);
                        leaveClubPresenter.leaveClub(club);
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }


    @Override
    public void showError() {
        // Any user-info error restarts the club status presenter.
        clubStatusPresenter.onAttach();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void onPause() {
        // Push events are received only between onResume, which registers, and this point.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke re-evaluates the suggested filter, and the presenter refreshes only if
        // its data is stale.
        refreshSuggestedLabel();
        if (newText.trim().length() > 0) {
            searchPresenter.refreshIfStale(newText);
        } else {
            searchPresenter.refreshIfStale(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The filter is recomputed for the submitted text before a refresh is queued, so the
        // queued search uses the matching location filter.
        updateSuggestedLabel(query);
        searchPresenter.queueRefresh(query);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationPresenter != null) {
            locationPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query is re-read on resume because it may have changed while the fragment was
        // paused.
        refreshSearchQuery();
        EventBus.getDefault().register(this);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(ClubInfo c) {
        Log.d(TAG, "onUserChanged: " + c);
        Context context = getContext();
        // Only clubs already present in the adapter trigger a statistics lookup.
        if (adapter != null && context != null && adapter.findClub(c.clubId) != null) {
            userClubsPresenter.searchClub(c.clubId);

        }
    }

    @Override
    public void showMe(UserInfoModel model) {

        // Rebuilds the member and admin lists from the profile, refreshes the admin statistics and
        // the suggested label, then picks a search action: pull after a swipe, start the presenter
        // on a normal load, or pull again when the presenter is in pull-to-refresh mode.
        userModel = model;
        userClubs = new LinkedList<>();

        User user = UserInfoMapper.fromModel(model);

        List<Club> clubs = user.getClubs();
        if (clubs != null) {
            userClubs.addAll(clubs);
        }
        // Whether the user has clubs is decided only once, on the first load
        if (hasClubs == null) {
            // Double-checked under the instance lock, so concurrent first calls set hasClubs once;
            // later profile loads leave it unchanged.
            synchronized (this) {
                if (hasClubs == null) {
                    hasClubs = !userClubs.isEmpty();
                }
            }
        }

        List<Club> clubs2 = user.getAdminClubs();
        adminClubs = new LinkedList<>();
        if (clubs2 != null) {
            adminClubs.addAll(clubs2);
        }

        refreshAdminClubIds();

        refreshSuggestedLabel();

        // If the holder is missing, refreshRequested stays set and the next showMe tries the pull
        // again.
        if (refreshRequested) {
            if (searchHolder != null) {
                searchPresenter.pullRefresh(searchHolder.getQuery());
                refreshRequested = false;
            }
        } else {
            if (!searchPresenter.isPullToRefreshMode()) {
                refreshSearchQuery();
                searchPresenter.onAttach();
            } else {
                if (searchHolder != null) {
                    searchPresenter.pullRefresh(searchHolder.getQuery());
                }
            }
        }
    }



    /**
     * Statistics are requested only for clubs the user administers; an empty admin list still
     * restarts the presenter, with no ids.
     */
    public void refreshAdminClubIds() {
        List<String> adminIds = new LinkedList<>();
        for (Club club : adminClubs) {
            adminIds.add(club.getClubID());
        }
        userClubsPresenter.setClubIds(adminIds);
        userClubsPresenter.onAttach();
    }

    @Override
    public void showRefreshedClubs(List<Club> clubs) {
        // The whole list is replaced after membership statuses are merged, unlike showClubs, which
        // appends.
        applyMembership(clubs);

        clubsList.replaceClubs(clubs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String message) {
        Log.d(TAG, "showError: " + message);
    }

    @Override
    public void showClubStatistics(ClubStatisticInfo essentialStatistics) {
        if (adapter != null) {
            adapter.updateClubStatistics(essentialStatistics);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userClubsChanged(ClubPushEvent event) {
        // Push events carry only a club id, so indexOf finds the row only if Club.equals matches
        // on the id alone. A REJECTED status is shown as OTHER; the row changes only when the
        // status differs, and the profile is reloaded in every case.
        List<Club> clubs = clubsList.getClubs();
        final int position = clubs.indexOf(new Club(event.clubId, null, null, null));
        ClubStatus clubStatus = event.clubStatus;
        if (clubStatus == ClubStatus.REJECTED) {
            clubStatus = ClubStatus.OTHER;
        }
        if (position != -1 && clubs.get(position).getStatus() != clubStatus) {
            clubs.get(position).setStatus(clubStatus);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(position);
                }
            });
        }
        refreshPresenter.onAttach();
    }

    /**
     * Admin clubs take priority: they are forced to JOINED with the admin flag. Otherwise the
     * status is copied from the matching member club, and clubs in neither list keep their status
     * from the server. Example: a club in both lists ends up JOINED and admin, whatever its member
     * status.
     */
    private void applyMembership(List<Club> clubs) {
        for (Club club : clubs) {
            if (adminClubs != null && adminClubs.contains(club)) {
                club.setStatus(ClubStatus.JOINED);
                club.setAdmin(true);
            } else if (userClubs != null) {
                int i = userClubs.indexOf(club);
                if (i != -1) {
                    club.setStatus(userClubs.get(i).getStatus());
                }
            }
        }
    }

    private void refreshSuggestedLabel() {
        updateSuggestedLabel(searchHolder != null ? searchHolder.getQuery() : null);
    }

    private void updateSuggestedLabel(String query) {
        // A null hasClubs, before the profile loads, counts as having no clubs, so the filter can
        // already apply.
        if (fetchSuggestedClubs(hasClubs != null ? hasClubs : false, query, searchPresenter, location)) {
            suggestedClubsLabel.setVisibility(View.VISIBLE);
        } else {
            suggestedClubsLabel.setVisibility(View.GONE);
        }
    }

    private ClubList createAdapter() {
        // Also creates the search presenter with an empty initial query; the returned ClubList
        // starts empty and is the list that the adapter reads.
        searchPresenter = new ClubListPresenter(this, this.getCommonFactory(), "");
        return new ClubList(new ArrayList<Club>());
    }

    private void showManageClub(final Club club) {
        Log.d(TAG, "onManageClub: " + club);
        Context context = getContext();
        if (context != null) {
            // Needs userModel from showMe for the user id.
            startActivity(ClubManagementActivity.createIntent(context, club, userModel.getId()));
        } else {
            Log.e(TAG, " onManageClub failed; Context == null");
        }
    }

    private void refreshSearchQuery() {
        String query = searchHolder != null ? searchHolder.getQuery() : null;
        // The filter is recomputed before the refresh is queued, so the queued search uses the
        // right location filter.
        updateSuggestedLabel(query);
        searchPresenter.queueRefresh(query);
    }

    // Nearby clubs are filtered in only for a user without clubs, with a known location and a blank query
    private boolean fetchSuggestedClubs(boolean hasClubs, String query, ClubListPresenter clubListPresenter, Location location) {
        // Example: no clubs, a known location, radius 10 and a null query set the filter to that
        // location and 10 and show the label; a radius of -1 or a known user club sets it to null
        // and -1 and hides the label.
        if (!hasClubs && location != null && nearestClubsDistance > -1 && !ValidationUtils.isNotBlank(query)) {
            clubListPresenter.setLocationFilter(location, nearestClubsDistance);
            return true;
        } else {
            clubListPresenter.setLocationFilter(null, -1);
            return false;
        }
    }

}
