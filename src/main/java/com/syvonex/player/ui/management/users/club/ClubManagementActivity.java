/*
 * Runs the member-management screen for one club. onCreate reads a Club and an optional user id
 * from the intent extras, puts the club name and logo into a custom toolbar layout, and places a
 * MembersFragment in the content frame. A ClubPresenter is created only when the logo must be
 * fetched; its showClubWithExtra callback draws the logo, and onDestroy detaches it. createIntent
 * writes the two extra keys that onCreate reads back, so the keys in both methods must stay the
 * same.
 */
package com.syvonex.player.ui.management.users.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.clubs.ClubListSource;
import com.syvonex.player.core.presentation.clubs.ClubPresenter;
import com.syvonex.player.core.presentation.clubs.ClubView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.ui.NetworkAwareActivity;
import com.squareup.picasso.Picasso;

import syvonex.socialgoal.R;

public class ClubManagementActivity extends NetworkAwareActivity implements ClubView<ClubListSource> {

    /**
     * ButterKnife.bind in onCreate fills toolbar and content through the generated binding class,
     * which is why neither field is private.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.content)
    FrameLayout content;

    /**
     * Stays null when the passed club already has a logo URL, so every use of it must check for
     * null first.
     */
    private ClubPresenter presenter;
    /**
     * clubNameView and clubLogoView come from the custom toolbar layout inflated in onCreate, not
     * from the activity layout.
     */
    private TextView clubNameView;
    private ImageView clubLogoView;

    /**
     * May be null; it is handed to MembersFragment, which drops that user from the list it shows.
     */
    private String excludeUserId;

    private ServiceLocator appComponent2;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_management);
        // The binder is stored in a field from the base activity, which does the unbinding.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        appComponent2 = SyvonexApplication.getInstance2().getComponent();
        // Clears the toolbar's existing children before adding the custom layout. Because a root
        // is given, inflate attaches the layout to the toolbar and returns the toolbar, so the two
        // lookups below search the new children.
        toolbar.removeAllViews();
        View customToolbarView = LayoutInflater.from(this).inflate(R.layout.layout_members_toolbar, toolbar);
        clubNameView = (TextView) customToolbarView.findViewById(R.id.club_name);
        clubLogoView = (ImageView) customToolbarView.findViewById(R.id.club_logo);

        Bundle extras = getIntent().getExtras();
        // Both a missing extras bundle and a missing club stop the screen at once, since nothing
        // here can work without a club.
        if (extras == null) {
            throw new IllegalStateException("Club should be sent.");
        }

        Club club = extras.getParcelable("extra_club");
        // Optional: getString returns null when the caller passed no user to exclude.
        excludeUserId = extras.getString("exclude_user");

        if (club == null) {
            throw new IllegalStateException("Club should be sent.");
        }

        // Without a logo URL the club details are fetched, and the logo is drawn in
        // showClubWithExtra. Otherwise the logo loads straight away and no presenter is created.
        if (club.getLogoUrl() == null) {
            ClubListSource clubSource = new ClubListSource(
                    ClubListSource.ClubListSourceType.ADMIN_CLUBS_LIST);
            presenter = new ClubPresenter(this, appComponent2, club.getClubID());
            presenter.loadClub(club.getClubID(), clubSource);
        } else {
            loadClubLogo(club.getLogoUrl());
        }
        clubNameView.setText(club.getName());

        // The fragment is added only when none with its tag exists. After recreation the fragment
        // manager restores the earlier fragment, and replacing it would throw away its state.
        if (getSupportFragmentManager().findFragmentByTag(MembersFragment.TAG) == null) {
            MembersFragment fragment = MembersFragment.newInstance(club, excludeUserId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment, MembersFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override protected void onDestroy() {
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.members_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The cancel item closes the screen and hides the keyboard. The bound content frame is
        // used as the anchor view, and the activity itself is used when the frame is missing.
        if (item.getItemId() == R.id.cancel) {
            finish();
            if (content != null) {
                SystemUtils.hideKeyboard(content);
            } else {
                SystemUtils.hideKeyboard(this);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void loadClubLogo(String logo) {
        // Picasso shows the cached vector placeholder until the image at the given URL has loaded
        // into the toolbar logo view.
        VectorDrawableCompat clubLogoPlaceholder = UiUtils
                .getCachedDrawable(this, R.drawable.icv_team_name_placeholder);
        Picasso.with(this)
                .load(logo)
                .placeholder(clubLogoPlaceholder)
                .into(clubLogoView);
    }

    @Override public void showError(String errorText) {
        messenger.showText(errorText, 1, 0);
    }

    @Override public void showClubWithExtra(ClubEntity clubEntity, ClubListSource clubSource) {
        // The result can arrive after the activity is destroyed, and then no load is started. A
        // missing entity or logo leaves the image view as it was.
        if (!isDestroyed() && clubEntity != null && clubEntity.getAttributes().getLogo() != null) {
            loadClubLogo(clubEntity.getAttributes().getLogo());
        }
    }

    /**
     * Does nothing; this screen updates only through showClubWithExtra.
     */
    @Override public void showEmpty() {

    }

    @Override public void showClub(ClubEntity club) {

    }

    public static Intent createIntent(Context context, Club club, String excludeUserId) {
        // Checks the club here so a null club fails at the caller and not later in onCreate.
        // excludeUserId may be null.
        SystemUtils.checkNotNull(club, "Club cannot be null.");
        Intent intent = new Intent(context, ClubManagementActivity.class);
        intent.putExtra("extra_club", club);
        intent.putExtra("exclude_user", excludeUserId);
        return intent;
    }
}
