/*
 * Shows the user's clubs in one list made of admin, member and pending groups, lets the user leave
 * a club, and keeps club logos and statistics current. onCreateView builds the adapter and
 * presenters, then staggers the first loads. Presenter callbacks (showAdminClubs, showAllClubs,
 * showUserClubs) replace each group. After showMe raises three one-shot flags, the next callback
 * for each group starts a by-id club load whose listener copies logo URLs into the adapter.
 * EventBus push events change membership on the main thread, and most callbacks return early once
 * onDestroyView has nulled the adapter.
 */
package com.syvonex.player.ui.management.users;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.core.api.environment.TimeoutHelperImpl;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.clubs.ClubView;
import com.syvonex.player.core.presentation.clubs.ClubListSource;
import com.syvonex.player.core.presentation.clubs.UserClubsView;
import com.syvonex.player.core.presentation.clubs.UserPresenter;
import com.syvonex.player.core.presentation.profile.UserInfoView;
import com.syvonex.player.core.presentation.clubs.ClubLeavePresenter;
import com.syvonex.player.core.presentation.clubs.LeaveClubView;
import com.syvonex.player.core.presentation.clubs.ClubListPresenter;
import com.syvonex.player.core.presentation.clubs.ClubPresenter;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.core.presentation.clubs.ClubListView;
import com.syvonex.player.core.presentation.profile.MePresenter;
import com.syvonex.player.core.presentation.profile.MeView;
import com.syvonex.player.core.presentation.profile.UserView;
import com.syvonex.player.core.presentation.usermanagement.ClubStatisticsPresenter;
import com.syvonex.player.core.presentation.usermanagement.ClubStatisticsView;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.gcm.ClubPushEvent;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.ClubSelectionListener;
import com.syvonex.player.ui.DownloadingActivity;
import com.syvonex.player.ui.PageChangeHost;
import com.syvonex.player.ui.ScrollListener;
import com.syvonex.player.ui.ToolbarProvider;
import com.syvonex.player.ui.ToolbarScrollController;
import com.syvonex.player.ui.main.user_profile.UserClubsAdapter;
import com.syvonex.player.ui.management.users.club.ClubInfo;
import com.syvonex.player.view.PredictableLinearLayoutManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import syvonex.socialgoal.R;

public class ClubsFragment extends BaseFragment
        implements BaseView,
        ClubView<ClubListSource>,
        UserInfoView, UserClubsView, MeView, LeaveClubView, ClubStatisticsView, UserView, ScrollListener,
        UserClubsAdapter.ClubActionListener
{

	/**
	 * Used both as the log tag and as the value returned by createFragmentTag.
	 */
	public static final String TAG = ClubsFragment.class.getSimpleName();

	private Realm                                              realm;
	@BindView(R.id.user_clubs) RecyclerView userClubs;
	@BindView(R.id.swipe_container) SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.empty_text_view) TextView emptyView;

	private UserPresenter       clubJoinPresenter;
	private ClubLeavePresenter clubLoadPresenter;
	private ClubPresenter             clubsQueryPresenter;
	private MePresenter     clubsLoader;
	private User particularUser;

	/**
	 * These lists are handed to the adapter in onCreateView; the show methods later swap in new
	 * list objects and pass each one to the adapter in the same step, so field and adapter are
	 * replaced together.
	 */
	private List<Club> mClubs         = new ArrayList<>();
	private List<Club> adminClubs     = new ArrayList<>();
	private List<Club> pendingClubs = new ArrayList<>();
	private PageChangeHost     parentListener;
	private ToolbarProvider         indexInjector;

	private UserClubsAdapter mClubsAdapter;
	private ClubRealmStore clubLocalStore;
	private ClubSelectionListener clubManagementInteractionListener;
	private ClubStatisticsPresenter clubMembershipLoadPresenter;
	private AlertDialog leaveDialog;
	private ToolbarScrollController scrollLoadHelper;
	/**
	 * Position of this page in the parent host, read from the "index" argument; onListScrolled
	 * uses it to ask the host whether this page is enabled.
	 */
	private int               index;

	/**
	 * Stores the page index in the arguments bundle; onCreateView reads it back, defaulting to 0
	 * when it is absent.
	 */
	public static ClubsFragment newInstance(int index) {
		ClubsFragment myFragment = new ClubsFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public void showClub(ClubEntity club) {
	}

	@Override
	public void showClubWithExtra(ClubEntity club, ClubListSource extra) {
		// Does nothing for a null club or once onDestroyView has cleared the adapter; a club not
		// in the adapter (index -1) is ignored as well.
		if (club == null || mClubsAdapter == null) {
			return;
		}
		int indexOfClub = mClubsAdapter.indexOfClub(club.getId());

		if (indexOfClub != -1) {
			Club clubViewModel = mClubsAdapter.getClubAt(indexOfClub);
			clubViewModel.setLogoUrl(club.getAttributes().getLogo());
			mClubsAdapter.notifyItemChanged(indexOfClub);
		}
	}

	@Override
	public String createFragmentTag() {
		return TAG;
	}

	/**
	 * Index of the last admin club, or 0 when there are none: 3 admin clubs give 2, and 0 admin
	 * clubs also give 0.
	 */
	private int lastClubPosition() {
		return adminClubs.size() == 0 ? 0 : adminClubs.size() - 1;
	}

	/**
	 * Replaces the admin group, treating null as an empty list. When showMe has armed
	 * needsFirstLoad and at least one admin club exists, it passes the club ids to the statistics
	 * presenter, starts one by-id club load for logos, and clears the flag so later updates skip
	 * the reload.
	 */
	@Override
	public void showAdminClubs(List<Club> clubs) {
		if (mClubsAdapter == null) return;
		if (clubs == null) {
			clubs = new ArrayList<>();
		}
		mClubsAdapter.setAdminClubs(clubs);
		mClubsAdapter.notifyDataSetChanged();
		adminClubs = clubs;
		scheduleLayoutCheck();
		if (needsFirstLoad && adminClubs.size() >= 1) {
			ClubListPresenter listPresenter = new ClubListPresenter(new ClubsInitialLoadListener(), getCommonFactory(),
					"");
			List<String> clubIds = new ArrayList<>();
			for (Club dr : clubs) {
				clubIds.add(dr.getClubID());
			}

			// The ids are set before the statistics presenter is attached below; it is attached
			// only while the fragment is still added to its activity.
			clubMembershipLoadPresenter.setClubIds(clubIds);

			listPresenter.loadClubsById(clubIds, LoadType.LOAD_BY_ID_DEFAULT);
			needsFirstLoad = false;

			if (isAdded()) {
				clubMembershipLoadPresenter.onAttach();
			}
		}
	}

	/**
	 * Applies a pushed membership change to the user from showUser; particularUser must already be
	 * set, since it is dereferenced directly. JOINED moves the club from pending to member,
	 * REJECTED removes it from both lists, and any other status is logged and returns without a
	 * refresh.
	 */
	private void updateClubStatus(String clubId, ClubStatus status) {
		// A throwaway Club carrying only the id, used as the key for indexOf; whether it matches
		// depends on Club's equals.
		Club club = new Club(clubId, null, null, null);

		final int index = particularUser.getClubs().indexOf(club);

		if (index != -1) {
			Club dr = particularUser.getClubs().get(index);

			if (status == ClubStatus.JOINED) {
				dr.setStatus(ClubStatus.JOINED);
				mClubs.add(dr);
				pendingClubs.remove(dr);

			} else if (status == ClubStatus.REJECTED) {
				mClubs.remove(dr);
				pendingClubs.remove(dr);

			} else {
				Log.e(TAG, "Unknown ClubStatus; status = " + status.toString());
				return;
			}

			// Refreshes the list through the activity's UI thread, and checks the adapter again
			// because the view may have been destroyed by the time the runnable runs.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mClubsAdapter != null) {
						mClubsAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	// Set once the user info arrives, so that the next list update also reloads the club logos
	private boolean needsFirstLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_clubs_list, container, false);

		setUnbinder(ButterKnife.bind(this, view));

		// Pull-to-refresh reloads the profile through the same presenter as the delayed first load
		// below.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clubsLoader.onAttach();
			}
		});

		Bundle bundle = getArguments();
		if (bundle != null) {
			index = bundle.getInt("index", 0);
		}

		// The host activity must be a DownloadingActivity; otherwise the cast throws.
		realm = ((DownloadingActivity) getActivity()).getRealm();
		Context context = getContext();

		clubsQueryPresenter = new ClubPresenter(this, getCommonFactory());
		mClubsAdapter = new UserClubsAdapter(context, mClubs, adminClubs, pendingClubs, this);
		userClubs.setAdapter(mClubsAdapter);

		emptyView.setText(R.string.no_clubs_label);
		mClubsAdapter.setEmptyView(emptyView);

		clubLocalStore = new ClubRealmStore(realm);

		clubJoinPresenter = new UserPresenter(this);
		clubsLoader = new MePresenter(getCommonFactory(), this, this);
		clubLoadPresenter = new ClubLeavePresenter(getCommonFactory(), clubLocalStore, this);

		PredictableLinearLayoutManager layoutManager = new PredictableLinearLayoutManager(getContext(),
				PredictableLinearLayoutManager.VERTICAL, false);
		// After each completed layout pass, the toolbar scroll check runs so it sees the positions
		// that were just laid out.
		layoutManager.setLayoutCompletedListener(new PredictableLinearLayoutManager.OnLayoutCompletedListener() {
			@Override
			public void onLayoutDone() {
				onListScrolled();
			}
		});
		userClubs.setLayoutManager(layoutManager);
		// indexInjector is assigned in onAttach, which runs before onCreateView, so it is already
		// set here.
		scrollLoadHelper = new ToolbarScrollController(mClubsAdapter, layoutManager, indexInjector, TAG);

		// The profile load starts after 100 ms and the user load after 500 ms. Each runnable
		// checks for null because onDestroyView nulls these presenters if the view goes away
		// first.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (clubsLoader != null) {
					clubsLoader.onAttach();
				}
			}
		}, 100);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (clubJoinPresenter != null) {
					clubJoinPresenter.onAttach();
				}
			}
		}, 500);
		// The spinner stays on until showMe, showError, or showEmpty turns it off.
		swipeRefreshLayout.setRefreshing(true);

		// Must exist before any showAdminClubs call that finds needsFirstLoad set, because that
		// path uses it without a null check.
		clubMembershipLoadPresenter = new ClubStatisticsPresenter(this, getCommonFactory());
		// Without a PageChangeHost parent, parentListener stays null and onListScrolled does nothing.
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof PageChangeHost) {
			parentListener = (PageChangeHost) parentFragment;
		}
		// Paired with the unregister at the top of onDestroyView.
		EventBus.getDefault().register(this);
		return view;
	}

	/**
	 * Both flags are armed by showMe and each is consumed once, by showAllClubs and showUserClubs
	 * respectively.
	 */
	private boolean needsJoinedReload = false;
	private boolean needsInvitedReload = false;

	@Override
	public void onDestroyView() {
		// Unregistering first stops ClubInfo and ClubPushEvent deliveries before the adapter and
		// presenters below are nulled.
		EventBus.getDefault().unregister(this);
		if (clubsQueryPresenter != null) {
			clubsQueryPresenter.onDetach();
		}
		if (clubLoadPresenter != null) {
			clubLoadPresenter.onDetach();
		}
		if (clubJoinPresenter != null) {
			clubJoinPresenter.onDetach();
			clubJoinPresenter = null;
		}
		clubLoadPresenter = null;
		clubLocalStore = null;
		// A null adapter makes late presenter callbacks return early.
		mClubsAdapter = null;
		// Dismisses an open leave dialog so it does not outlive the view it belongs to.
		if (leaveDialog != null && leaveDialog.isShowing()) {
			leaveDialog.dismiss();
		}
		leaveDialog = null;

		if (clubsLoader != null) {
			clubsLoader.onDetach();
			clubsLoader = null;
		}
		if (clubMembershipLoadPresenter != null) {
			clubMembershipLoadPresenter.onDetach();
			clubMembershipLoadPresenter = null;
		}
		super.onDestroyView();
	}

	/**
	 * The host must implement ClubSelectionListener, or IllegalArgumentException is
	 * thrown. It must also implement ToolbarProvider, or the cast throws ClassCastException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			clubManagementInteractionListener = (ClubSelectionListener) context;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity should implement ClubSelectionListener");
		}
		indexInjector = (ToolbarProvider) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		clubManagementInteractionListener = null;
	}

	@Override
	public void onClubClicked(Club club) {
		// Forwards the tap to the host activity captured in onAttach.
		clubManagementInteractionListener.onClubSelected(club);
	}

	/**
	 * Stops the spinner and shows the message as a toast; ClubsListener also routes its load
	 * errors here.
	 */
	@Override
	public void showError(String message) {
		if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
		getCommonFactory().getToastProvider().showText(message, 1, 0);
	}

	@Override
	public void showAllClubs(List<Club> clubs) {
		if (mClubsAdapter == null) return;
		if (clubs == null) {
			clubs = new ArrayList<>();
		}
		mClubsAdapter.setMemberClubs(clubs);
		// The field is replaced only after the adapter has the new list, so the two stay in step.
		mClubs = clubs;
		mClubsAdapter.notifyDataSetChanged();
		scheduleLayoutCheck();

		// Same one-shot reload as in showAdminClubs, but for member clubs; results go to
		// ClubsLoadedListener.
		if (needsJoinedReload && mClubs.size() >= 1) {
			ClubListPresenter listPresenter = new ClubListPresenter(new ClubsLoadedListener(), getCommonFactory(),
					"");
			List<String> clubIds = new ArrayList<>();
			for (Club dr : clubs) {
				clubIds.add(dr.getClubID());
			}
			listPresenter.loadClubsById(clubIds, LoadType.LOAD_BY_ID_DEFAULT);
			needsJoinedReload = false;
		}
	}

	/**
	 * Posts onListScrolled to the RecyclerView's queue so it runs after the current data change
	 * instead of during it.
	 */
	private void scheduleLayoutCheck() {
		if (userClubs != null) {
			userClubs.post(new Runnable() {
				@Override
				public void run() {
					onListScrolled();
				}
			});
		}
	}

	@Override
	public void onLeaveClicked(final Club club) {
		// OK starts the leave and marks the club as processing in the adapter; onLeaveSucceeded or
		// onLeaveFailed later clears that mark. The dialog is kept in a field so onDestroyView can
		// dismiss it.
		leaveDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
				.setMessage(getString(R.string.are_you_sure_leave, club.getName()))
				.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clubLoadPresenter.leaveClub(club);
						if (mClubsAdapter != null) {
							mClubsAdapter.markClubProcessing(club);
						}
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		leaveDialog.show();
	}

	public void hideLoading() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLeaveSucceeded(Club club) {
		if (mClubsAdapter != null) {
			int indexOfClub = mClubsAdapter.indexOfClub(club.getClubID());
			// The removal notice is sent only when the adapter holds the club and it was actually
			// removed from mClubs; the adapter index is read before the removal.
			if (indexOfClub >= 0 && mClubs.remove(club)) {
				mClubsAdapter.notifyItemRemoved(indexOfClub);
			}
			mClubsAdapter.unmarkClubProcessing(club);
		}
		// These five labels are passed to resetTime, and the cached events for the left club are
		// then updated in Realm.
		List<EventLabel> labels = new LinkedList<>();
		labels.add(EventLabel.UPCOMING);
		labels.add(EventLabel.DISCOVER_LIVE_GAMES);
		labels.add(EventLabel.MY_TEAM);
		labels.add(EventLabel.MORE_VIDEOS);
		labels.add(EventLabel.FAVORITE);

		Context context = getContext();
		TimeoutHelperImpl.Companion.create(context).resetTime(labels);
		new EventCache(realm).updateClubEventLabels(club.getClubID());
	}

	@Override
	public void onLeaveFailed(Club club) {
		if (mClubsAdapter != null) {
			mClubsAdapter.unmarkClubProcessing(club);
		}
	}

	/**
	 * Copies logo URLs from loaded clubs onto matching adapter entries and skips ids the adapter
	 * lacks. With membersReady, each match is notified on its own and then a range from 0 is
	 * notified. Otherwise only the range starting at lastClubPosition is notified.
	 */
	void refreshClubLogos(List<Club> loadedClubs, boolean membersReady) {
		if (mClubsAdapter != null) {
			if (membersReady) {
				for (Club dr : loadedClubs) {
					int indexOfClub = mClubsAdapter.indexOfClub(dr.getClubID());
					if (indexOfClub == -1) continue;
					mClubsAdapter.getClubAt(indexOfClub).setLogoUrl(dr.getLogoUrl());
					mClubsAdapter.notifyItemChanged(indexOfClub);
				}
				// The range covers as many positions as clubs were loaded: 3 loaded clubs refresh
				// positions 0 to 2.
				mClubsAdapter.notifyItemRangeChanged(0, loadedClubs.size());
			} else {
				for (Club dr : loadedClubs) {
					int indexOfClub = mClubsAdapter.indexOfClub(dr.getClubID());
					if (indexOfClub == -1) continue;
					mClubsAdapter.getClubAt(indexOfClub).setLogoUrl(dr.getLogoUrl());
				}
				// With 3 admin clubs and 2 loaded clubs, this refreshes positions 2 and 3.
				mClubsAdapter.notifyItemRangeChanged(lastClubPosition(), loadedClubs.size());
			}
		}
	}

	/**
	 * Copies logos only for clubs found at adapter index greater than 0, then refreshes from a
	 * start position through the end of the list.
	 */
	void refreshJoinedLogos(List<Club> joined) {
		if (mClubsAdapter != null) {
			for (Club dr : joined) {
				int indexOfClub = mClubsAdapter.indexOfClub(dr.getClubID());
				if (indexOfClub > 0) {
					mClubsAdapter.getClubAt(indexOfClub).setLogoUrl(dr.getLogoUrl());
				}
			}
			// Refresh everything after the member clubs
			int start = lastClubPosition() + mClubs.size() == 0 ? 0 : mClubs.size();
			// The count runs from start through the adapter's last item.
			mClubsAdapter.notifyItemRangeChanged(start, mClubsAdapter.getItemCount() - start);
		}
	}

	@Override
	public void showUserInfo(UserInfoModel userInfoModel) {

	}

	@Override
	public void showClubStatistics(ClubStatisticInfo stats) {
		if (mClubsAdapter != null) {
			mClubsAdapter.updateStatistics(stats);
		}
	}

	/**
	 * Replaces the pending group, treating null as an empty list, using the same one-shot reload
	 * pattern as the other two groups.
	 */
	@Override
	public void showUserClubs(List<Club> clubs) {
		if (mClubsAdapter == null) return;
		if (clubs == null) {
			clubs = new ArrayList<>();
		}
		mClubsAdapter.setPendingClubs(clubs);
		pendingClubs = clubs;
		mClubsAdapter.notifyDataSetChanged();
		scheduleLayoutCheck();

		// Results go to ClubsChangedListener, which calls refreshJoinedLogos.
		if (needsInvitedReload && pendingClubs.size() >= 1) {
			ClubListPresenter listPresenter = new ClubListPresenter(new ClubsChangedListener(), getCommonFactory(),
					"");
			List<String> clubIds = new ArrayList<>();
			for (Club dr : clubs) {
				clubIds.add(dr.getClubID());
			}

			listPresenter.loadClubsById(clubIds, LoadType.LOAD_BY_ID_DEFAULT);
			needsInvitedReload = false;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserChanged(ClubInfo change) {
		Log.d(TAG, "onUserChanged: " + change);
		// Only clubs already in the list trigger a statistics search; the presenter is nulled only
		// after EventBus is unregistered, so it is set while events arrive.
		if (mClubsAdapter != null && mClubsAdapter.findClub(change.clubId) != null) {
			clubMembershipLoadPresenter.searchClub(change.clubId);
		}
	}

    @Override
    public void showMe(UserInfoModel myInfo) {
        // Reloads the user and arms all three reload flags. Each flag is consumed by its group's
        // next update that has at least one club; an empty update leaves the flag set.
        clubJoinPresenter.onAttach();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        needsFirstLoad = true;
        needsJoinedReload = true;
        needsInvitedReload = true;
    }

	@Override
	public void showUser(User user) {
		// Stored for updateClubStatus, which looks up pushed clubs in this user's club list.
		this.particularUser = user;
	}

	@Override
	public void onListScrolled() {
		// Does nothing without a PageChangeHost parent or while the host reports this page index
		// as disabled.
		if (parentListener == null || !parentListener.isPageEnabled(index)) {
			return;
		}
		scrollLoadHelper.onListScrolled();
	}

	/**
	 * Runs on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void userClubsChanged(ClubPushEvent event) {
		Log.d(TAG, "userClubsChanged: " + event);
		// Delivered on the main thread, so updateClubStatus runs there too.
		updateClubStatus(event.clubId, event.clubStatus);
	}

	/**
	 * Left empty; ClubsListener.showLoading2 routes here, so club loads show no extra indicator.
	 */
	public void showLoading() {
	}

	/**
	 * A failed profile load or user read ends the spinner.
	 */
	@Override
	public void showError() {
		hideLoading();
	}

	@Override
	public void showEmpty() {
		// An empty result also ends the spinner.
		hideLoading();
	}

	/**
	 * Receives the pending-group reload started in showUserClubs.
	 */
	private class ClubsChangedListener extends ClubsListener {
		@Override
		public void showClubs(List<Club> list) {
			refreshJoinedLogos(list);
		}
	}

	/**
	 * Receives the member-group reload started in showAllClubs.
	 */
	private class ClubsLoadedListener extends ClubsListener {
		@Override
		public void showClubs(List<Club> list) {
			refreshClubLogos(list, true);
		}
	}

	/**
	 * Receives the admin-group reload started in showAdminClubs.
	 */
	private class ClubsInitialLoadListener extends ClubsListener {
		@Override
		public void showClubs(List<Club> list) {
			refreshClubLogos(list, true);
		}
	}

	/**
	 * Adapts ClubListView to this fragment: loading and error callbacks are forwarded, the other
	 * callbacks are ignored, and each subclass supplies showClubs to choose which logo refresh
	 * runs.
	 */
	abstract class ClubsListener implements ClubListView<Object> {
		@Override
		public void showLoading2() {
			ClubsFragment.this.showLoading();
		}

		@Override
		public void showError(String message) {
			ClubsFragment.this.showError(message);
		}

		@Override
		public void hideLoading() {
		}

		@Override
		public void onClubStatusChanged(int position, Club club, ClubStatus status) {
		}

		@Override
		public void showData(Object item) {
		}

		@Override
		public void updateData(Object item) {
		}

		@Override
		public void showRefreshedClubs(List<Club> list) {
		}

		@Override
		public void showEmpty() {
		}
	}
}
