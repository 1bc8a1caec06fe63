/*
 * Lists a club's members and lets an admin search them, approve or reject pending members, remove
 * joined members, and pull to refresh. UsersManagementPresenter delivers pages to showUsers;
 * UserApprovalPresenter reports back through approve and reject. A UserEntityPresenter, created
 * when a removal is confirmed, takes this fragment as its view. The adapter starts as
 * EmptyUsersAdapter and is rebuilt when a non-appending page arrives. Each approve or reject posts
 * a ClubInfo event, which this fragment also receives and answers by refreshing.
 */
package com.syvonex.player.ui.management.users.club;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.presentation.usermanagement.UserApprovalPresenter;
import com.syvonex.player.core.presentation.usermanagement.UserApprovalView;
import com.syvonex.player.core.presentation.usermanagement.UserEntityPresenter;
import com.syvonex.player.core.presentation.usermanagement.UserEntityView;
import com.syvonex.player.core.presentation.usermanagement.UsersListView;
import com.syvonex.player.core.presentation.usermanagement.UsersManagementPresenter;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.notification.NotificationSender;
import com.syvonex.player.notification.NotificationSenderFactory;
import com.syvonex.player.ui.BaseFragment2;
import com.syvonex.player.ui.sport.EndlessScrollListener;
import com.syvonex.player.view.DividerItemDecoration;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import syvonex.socialgoal.R;

public class MembersFragment extends BaseFragment2 implements
        SwipeRefreshLayout.OnRefreshListener,
        TextWatcher, TextView.OnEditorActionListener, UserApprovalView, UserEntityView,
        UsersListView, MemberActionListener {

    public static final String TAG = MembersFragment.class.getSimpleName();

    /**
     * Bound in onCreateView and nulled on unbind, so callbacks that can run later check these
     * views for null.
     */
    @BindView(R.id.notification_list)
    RecyclerView recyclerView;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.searchUserForClub)
    EditText searchUser;

    private ToastProvider messageDisplayer;
    private UserApprovalPresenter approvalPresenter;
    /**
     * Created fresh for each confirmed removal; the field holds only the latest one.
     */
    private UserEntityPresenter removePresenter;
    private UsersManagementPresenter membersPresenter;
    /**
     * Kept so the previous scroll listener can be removed when the adapter is rebuilt. Otherwise
     * listeners would stack, and one scroll would fetch several times.
     */
    private EndlessScrollListener loadMoreListener;
    private String clubId;
    private String clubName;
    private String excludeUserId;
    /**
     * Holds either an EmptyUsersAdapter or a ClubMembersAdapter. It is replaced, never mutated in
     * place, when the list becomes empty or is rebuilt.
     */
    private ClubUsersAdapter adapter;
    private String emptyMessage;

    /**
     * Only one remove confirmation is kept at a time; onDestroyView dismisses it.
     */
    private AlertDialog removeDialog;

    public MembersFragment() {
        // Required empty public constructor
    }

    /**
     * These argument keys must match the ones onCreateView reads.
     */
    public static MembersFragment newInstance(Club club, String excludeUserId) {
        MembersFragment fragment = new MembersFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("club", club);
        arguments.putString("exclude_user", excludeUserId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_club_notifications, container, false);
        setUnbinder(ButterKnife.bind(this, view));

        Bundle arguments = getArguments();
        // Without a "club" argument, id and name both become "Undefined" and excludeUserId stays
        // null. The presenters are still created with that id.
        if (arguments.containsKey("club")) {
            Club club = arguments.getParcelable("club");

            //invariant
            if (club == null)
                throw new IllegalStateException("Club can not be null in fragment");

            clubId = club.getClubID();
            clubName = club.getName();
            excludeUserId = arguments.getString("exclude_user");
        } else {
            clubId = "Undefined";
            clubName = "Undefined";
        }

        messageDisplayer = getCommonFactory().getToastProvider();
        Context context = getContext();
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.event_list_divider)));
        emptyMessage = getString(R.string.no_members_label);
        // Starts with the no-members message until the first page arrives through showUsers.
        adapter = new EmptyUsersAdapter(emptyMessage);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        approvalPresenter = new UserApprovalPresenter(this, getCommonFactory(), clubId);
        membersPresenter = new UsersManagementPresenter(clubId, this, 10, getCommonFactory());
        addPresenter(membersPresenter);

        // Paired with unregister in onDestroyView. EventBus throws if the same subscriber is
        // registered twice without unregistering in between.
        EventBus.getDefault().register(this);

        // post runs the clearing on the main thread after onCreateView has returned, instead of
        // during view creation.
        view.post(new Runnable() {
            @Override
            public void run() {
                clearNotifications(clubId);
            }
        });

        return view;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String query = editable.toString();
        // Each edit sends the whole current text to the throttled search. The keyboard search
        // action calls searchUsers directly instead.
        membersPresenter.searchUsersThrottled(query);
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public void showData(Void aVoid) {
        // showData and showLoading2 both stop the refresh spinner; only updateData starts it.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading2() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void approve(UserToManage user) {
        // Marking the user "joined" and rebinding the row hides approve and relabels the other
        // button as remove. For example, a pending user at position 2 gets notifyItemChanged(2).
        int position = adapter.getUserPosition(user.userId);
        if (position >= 0 && position < adapter.getItemCount()) {
            user.setStatus("joined");
            adapter.notifyItemChanged(position);
        }
        // Posted whether or not the row was found. onUserChanged below receives it and refreshes
        // the whole list.
        EventBus.getDefault().post(new ClubInfo(clubId, clubName));

        messageDisplayer.showToast(R.string.members_message_approved, 0, 0);

    }

    @Override
    public void reject(UserToManage user) {
        int position = adapter.getUserPosition(user.userId);
        if (position >= 0 && position < adapter.getItemCount()) {
            // The item is removed from the adapter first and the notification sent after, so
            // RecyclerView sees a count that matches.
            adapter.removeUserAt(position);
            adapter.notifyItemRemoved(position);
        }
        EventBus.getDefault().post(new ClubInfo(clubId, clubName));

        messageDisplayer.showToast(R.string.members_message_rejected, 0, 0);

        // Swaps in the empty adapter once the last member is gone. The check never succeeds while
        // the empty adapter is showing, since its count is always 1.
        if (recyclerView != null && adapter.getItemCount() == 0) {
            adapter = new EmptyUsersAdapter(emptyMessage);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        // onUserChanged depends on membersPresenter being null from here on.
        removePresenter = null;
        membersPresenter = null;
        // Dismissed here so the dialog does not outlive the view it was built for.
        if (removeDialog != null && removeDialog.isShowing())
            removeDialog.dismiss();
        removeDialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action runs a search and hides the keyboard. Returning false leaves the
        // action's default handling to the text field.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = textView.getText().toString();
            membersPresenter.searchUsers(query);
            // The keyboard is hidden only while the field is attached to a window.
            if (textView.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchUser.getWindowToken(), 0);
            }
        }
        return false;
    }

    @Override
    public void showUser(UserToManage user) {
        // Drops the user's row, and falls back to the empty adapter when that was the last row, as
        // reject does.
        int position = adapter.getUserPosition(user.userId);
        if (position >= 0 && position < adapter.getItemCount()) {
            adapter.removeUserAt(position);
            adapter.notifyItemRemoved(position);
        }
        if (recyclerView != null && adapter.getItemCount() == 0) {
            adapter = new EmptyUsersAdapter(emptyMessage);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: TextView keeps a list of watchers, so without this removal each
        // resume would add another and each edit would search several times.
        searchUser.removeTextChangedListener(this);
    }

    @Override
    public void onRefresh() {
        if (searchUser != null) {
            // The refresh reuses the current search text, so pulling to refresh keeps the filter.
            membersPresenter.setQuery(searchUser.getText().toString());
            membersPresenter.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchUser != null) {
            searchUser.addTextChangedListener(this);
            searchUser.setOnEditorActionListener(this);
        }
    }

    @Override
    public void showError(String error) {
        messageDisplayer.showText(error, 1, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void showUsers(List<UserToManage> users, boolean isNewRequest) {
        // drop the excluded user from the list
        Iterator<UserToManage> iter = users.iterator();
        if (excludeUserId != null) {
            while (iter.hasNext()) {
                if (iter.next().userId.equals(excludeUserId)) {
                    iter.remove();
                }
            }
        }

        // Results that arrive after the fragment has left its activity are dropped.
        if (!isAdded()) {
            return;
        }
        if (isNewRequest) {
            // When isNewRequest is true, the page is appended and the range is derived from the
            // counts. For example, 10 rows plus 4 new users gives notifyItemRangeInserted(10, 4).
            int position = adapter.getItemCount();
            adapter.setUsers(users);
            adapter.notifyItemRangeInserted(position, adapter.getItemCount() - position);
            Log.d(TAG, "Prev:" + position + " UsersList:" + users.size());
        } else {
            // Otherwise the list is rebuilt. An empty page shows the empty adapter and keeps any
            // scroll listener. A non-empty page gets a new adapter wired to this fragment and a
            // fresh load-more listener that fetches the next page.
            if (users.isEmpty()) {
                adapter = new EmptyUsersAdapter(emptyMessage);
            } else {
                ClubMembersAdapter membersAdapter = new ClubMembersAdapter(users);
                membersAdapter.setMemberActionListener(this);
                adapter = membersAdapter;
                if (loadMoreListener != null) {
                    // The old listener is removed before the new one is added, so only one
                    // load-more listener is active.
                    recyclerView.removeOnScrollListener(loadMoreListener);
                }
                loadMoreListener = new EndlessScrollListener() {
                    @Override
                    public void onLoadMore(int itemsCount) {
                        Log.d("LoadOnDemandRecyclerScroller", "onLoadMore: " + itemsCount);
                        membersPresenter.fetchUsers();
                    }
                };
                recyclerView.addOnScrollListener(loadMoreListener);
            }
            recyclerView.setAdapter(adapter);
        }
        if (loadMoreListener != null) {
            loadMoreListener.disableLoading();
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void updateData(Void aVoid) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void approveUser(UserToManage user) {
        // approveUser and rejectUser forward row taps to approvalPresenter, whose results come
        // back through approve and reject above.
        approvalPresenter.approve(user);
    }

    @Override
    public void rejectUser(UserToManage user) {
        approvalPresenter.reject(user);
    }

    @Override
    public void removeUser(final UserToManage user) {
        // Closes any confirmation still showing so only one is open. Nothing is removed until OK
        // is pressed; cancel just closes the dialog.
        if (removeDialog != null && removeDialog.isShowing()) {
            removeDialog.dismiss();
        }

        removeDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setMessage(getString(R.string.members_message_remove_user, user.username, clubName))
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The removal starts when a new presenter is created and registered with
                        // the base fragment.
                        removePresenter = new UserEntityPresenter(getCommonFactory(), MembersFragment.this, user, clubId);
                        addPresenter(removePresenter);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        removeDialog.show();
    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, wherever it was posted. The null
     * check covers events that arrive after onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(ClubInfo clubInfo) {
        if (membersPresenter != null) {
            membersPresenter.refresh();
        }
    }


    private void clearNotifications(String clubId) {
        // The set stored under the club id holds notification ids as strings. Each numeric id is
        // cancelled and each non-numeric one is logged and skipped. The whole entry is then
        // removed, so cancelled ids are not kept.
        SharedPrefsSettings settings = SharedPrefsSettings.create(getContext());
        Set<String> ids = settings.getStringSet(clubId);
        NotificationSender notificationSender = NotificationSenderFactory.INSTANCE.create(getContext());
        for (String eventId : ids) {
            try {
                int id = Integer.valueOf(eventId);
                notificationSender.cancel(id);
                Log.d(TAG, "clearNotifications: cancel notification with id:" + id);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Can't parse number:" + eventId);
            }
        }
        settings.removeAndApply(clubId);
    }


}
