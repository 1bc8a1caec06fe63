package com.syvonex.player.ui.clubs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.presentation.clubs.ClubListPresenter;
import com.syvonex.player.core.presentation.clubs.EmptyClubListView;
import com.syvonex.player.core.presentation.events.EventsCounterListener;
import com.syvonex.player.core.presentation.events.EventsCounterPresenter;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.util.DeepLinksHelper;
import com.syvonex.player.ui.DownloadingActivity;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.sport.DefaultTabSelector;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

/**
 * Shows the clubs the user was invited to, lets the user join or decline each one, and then goes
 * on to the main screen, on the feed tab the event counters choose (as the start screens do).
 * Started without clubs, it goes on to the main screen as soon as the counters are known.
 */
public class ClubsInviteActivity extends DownloadingActivity
        implements ClubsInviteRecyclerViewAdapter.ClubInviteListener, EventsCounterListener {

    public static final String TAG = ClubsInviteActivity.class.getSimpleName();
    private static final String EXTRA_CLUBS = "extra_invite_clubs";

    private ClubList clubList;
    private ClubsInviteRecyclerViewAdapter adapter;
    private ClubListPresenter joinPresenter;
    private EventsCounterPresenter countersPresenter;
    private ClubRealmStore clubStore;
    /**
     * Set when the user asked to go on before the counters arrived; onCounterUpdated then retries.
     */
    private boolean pendingNavigation = false;

    /**
     * The clubs (already loaded by id by the caller) travel as parcelables in the intent.
     */
    public static Intent createInviteIntent(Context context, List<Club> clubs) {
        Intent intent = new Intent(context, ClubsInviteActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_CLUBS, new ArrayList<>(clubs));
        return intent;
    }

    /**
     * Intent for a start without invitations: the screen only waits for the event counters and
     * then opens the main screen.
     */
    public static Intent handleConnectivity(Context context) {
        return new Intent(context, ClubsInviteActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clubs_invite);

        ArrayList<Club> clubs = getIntent().getParcelableArrayListExtra(EXTRA_CLUBS);
        if (clubs != null) {
            // The join-to-club link is taken here, so a later sign-in does not open it again.
            new DeepLinksHelper(this).clearDeepLink();
        }
        clubList = new ClubList(clubs != null ? clubs : new ArrayList<Club>());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.clubs_invite_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClubsInviteRecyclerViewAdapter(this, clubList);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.clubs_invite_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainScreen();
            }
        });

        clubStore = new ClubRealmStore(realm);
        joinPresenter = new ClubListPresenter(joinCallback, appComponent);
        countersPresenter = new EventsCounterPresenter(this, appComponent);
        countersPresenter.onAttach();

        if (clubList.size() == 0) {
            openMainScreen();
        }
    }

    @Override
    protected void onDestroy() {
        joinPresenter.onDetach();
        countersPresenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void onClubJoinRequested(Club club, int position) {
        joinPresenter.joinClub(club, position, clubStore, clubStore.getCurrentUserInfo());
    }

    @Override
    public void onClubDeclined(Club club, int position) {
        Log.d(TAG, "onClubDeclined: " + club.getClubID());
    }

    @Override
    public void onCounterUpdated(EventsCounter counter) {
        if (pendingNavigation) {
            openMainScreen();
        }
    }

    @Override
    public void showError(String errorMessage) {
        messenger.showText(errorMessage, 1, 0);
    }

    @Override
    public void showEmpty() {
    }

    /**
     * Opens the main screen on the tab the counters select, clearing the task so Back does not
     * return here. With the counters not known yet, it waits for onCounterUpdated.
     */
    private void openMainScreen() {
        Intent intent = DefaultTabSelector.INSTANCE.selectDefaultTab(this,
                NavigationActivity.createIntent(this, 0), countersPresenter.getCounters());
        if (intent == null) {
            pendingNavigation = true;
            return;
        }
        pendingNavigation = false;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!isDestroyed()) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Join results: the row shows the new status (joined, pending approval, or join again).
     */
    private final EmptyClubListView<Object> joinCallback = new EmptyClubListView<Object>() {
        @Override
        public void onClubStatusChanged(int pos, Club club, ClubStatus newStatus) {
            club.setStatus(newStatus);
            adapter.removeClub(club);
        }

        @Override
        public void showError(String message) {
            ClubsInviteActivity.this.showError(message);
        }

        @Override
        public void showLoading2() {
        }
    };
}
