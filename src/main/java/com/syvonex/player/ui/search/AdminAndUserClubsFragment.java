/*
 * Shows a list of clubs in a RecyclerView and passes taps to its parent fragment, which must
 * implement OnClubSelectedListener. onCreateView checks for that parent, registers this fragment
 * with it as a ClubListView and builds the adapter from the clubs the parent already holds. The
 * parent then pushes updates through showClubs and appendClubs. A tap goes back through
 * onClubSelected, and an empty result goes back through onNoResults.
 */
package com.syvonex.player.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syvonex.player.core.presentation.profile.ClubListView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.ui.BaseFragment;

import java.util.List;

import syvonex.socialgoal.R;

public class AdminAndUserClubsFragment extends BaseFragment implements ClubListView, UserClubsAdapter.ClubClickListener {

    public static final String TAG = "AdminAndUserClubsFragment";

    private OnClubSelectedListener listener;

    @BindView(R.id.user_clubs)
    RecyclerView userClubsView;

    private UserClubsAdapter clubsAdapter;

    public static AdminAndUserClubsFragment newInstance() {
        return new AdminAndUserClubsFragment();
    }

    @Override
    public void showClubs(List<Club> clubs) {
        Log.d(TAG, " showClubs = " + clubs.size());
        clubsAdapter.replaceClubs(clubs);
        clubsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void appendClubs(List<Club> clubs) {
        // The count is read before adding, so the insert notice starts at the old end; e.g. 10
        // existing clubs plus 5 new ones notifies positions 10 to 14.
        final int count = clubsAdapter.getItemCount();

        clubsAdapter.addClubs(clubs);
        clubsAdapter.notifyItemRangeInserted(count, clubs.size());
    }

    @Override
    public void showLoadingMore() {
        Log.d(TAG, " cancelLoading = ");
    }

    @Override
    public void showRefreshing() {
        Log.d(TAG, " cancelLoading = ");
    }

    @Override
    public void showEmpty3() {
        // An empty result is handed to the parent rather than shown here.
        listener.onNoResults();
    }

    @Override
    public void showError(String message) {
        getCommonFactory().getToastProvider().showText(message, 1, 1);
    }

    @Override
    public void onClubClick(Club club) {
        listener.onClubSelected(club);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search_user_clubs, container, false);
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);

        Fragment parent = getParentFragment();

        // A null parent also fails this test, since instanceof is false for null, so the fragment
        // has to be hosted as a child fragment.
        if (!(parent instanceof OnClubSelectedListener)) {
            Log.e(TAG, "Parent should implement OnClubSelectedListener");
            throw new IllegalStateException("Parent should implement OnClubSelectedListener");
        }

        this.listener = (OnClubSelectedListener) parent;
        // Registering makes the parent's showClubs and appendClubs calls reach this fragment; the
        // adapter is then seeded with the clubs the parent holds now.
        this.listener.addClubListener(this);

        List<Club> clubs = this.listener.getClubs();
        clubsAdapter = new UserClubsAdapter(this, clubs);
        userClubsView.setAdapter(clubsAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    public interface OnClubSelectedListener {

        void onClubSelected(Club club);

        List<Club> getClubs();

        void onNoResults();

        void addClubListener(ClubListView clubView);
    }
}
