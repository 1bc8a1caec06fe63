/*
 * Feeds a RecyclerView with club rows. Each club gets one of three row layouts based on its status
 * and admin flag, and an empty list gets a single message row instead. The club list is the same
 * object held by the ClubList given to the constructor, so changes made through it appear here
 * once the adapter is notified. Join taps on other clubs go to the join listener, while row and
 * leave taps on joined clubs go to the club action listener. Club ids with a join in flight are
 * tracked so repeated join or leave taps are ignored. Per-club pending counts from statistics
 * updates drive the badge on admin rows.
 */
package com.syvonex.player.ui.clubs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.ui.main.user_profile.UserClubsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syvonex.socialgoal.R;

public class ClubsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = ClubsRecyclerViewAdapter.class.getSimpleName();
    private final JoinRequestListener joinListener;
    private final List<Club> clubs;
    private final RequestManager glideRequests;
    private final Drawable placeholderDrawable;
    private final RequestOptions requestOptions;
    /**
     * Clubs with a join request sent from this adapter, keyed by club id. While an id is present,
     * further join taps and leave taps for that club are ignored.
     */
    private final HashMap<String, Club> pendingClubs = new HashMap<>();
    private final UserClubsAdapter.ClubActionListener clubActionListener;
    /**
     * Null until setCurrentLocation is called; while it is null, no row shows a distance.
     */
    private Location currentLocation;
    /**
     * Compared against the club's distance rounded to whole meters. It starts from settings and
     * can be replaced by setMaxDistance.
     */
    private int maxDistance;
    /**
     * A single Location that bindDistance overwrites with each club's coordinates, instead of
     * creating a new one for every bound row.
     */
    private final Location clubLocation = new Location("custom");
    /**
     * Last reported pending count per club id. A missing entry means no statistics have arrived
     * for that club yet.
     */
    private Map<String, Integer> pendingCounts = new HashMap<>();

    /**
     * Keyed by id, so adding the same club twice keeps one entry. No row is refreshed here.
     */
    public void addPendingClub(Club club) {
        pendingClubs.put(club.getClubID(), club);
    }

    /**
     * Makes join and leave taps for this club possible again. Visible rows keep their current look
     * until they are rebound.
     */
    public void removePendingClub(Club club) {
        pendingClubs.remove(club.getClubID());
    }

    /**
     * Linear scan by club id that returns the first matching position, or -1 when no club matches.
     */
    public int indexOfClub(String clubId) {
        int index = 0;
        for (Club club : clubs) {
            if (club.getClubID().equals(clubId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Same scan as indexOfClub, but returns the club itself, or null when no id matches.
     */
    public Club findClub(String clubId) {
        for (Club club : clubs) {
            if (club.getClubID().equals(clubId)) {
                return club;
            }
        }
        return null;
    }

    /**
     * Receives the club and its adapter position when a join button is tapped on a club without a
     * pending request.
     */
    public interface JoinRequestListener {
        void onJoinRequested(Club club, int pos);
    }

    /**
     * Row for clubs the user has not joined. It shows a logo, name and optional distance, plus
     * either a join button or a pending label.
     */
    static class DefaultItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.club_logo)
        ImageView clubLogo;
        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.line_divider)
        View lineDivider;
        @BindView(R.id.join_club)
        TextView joinClub;
        @BindView(R.id.pending_label)
        TextView pendingLabel;
        @BindView(R.id.move_layout)
        RelativeLayout moveLayout;
        @BindView(R.id.distance_label)
        TextView distanceLabel;


        DefaultItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class UserClubHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.club_logo)
        ImageView clubLogo;
        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.user_status)
        TextView userStatus;
        @BindView(R.id.leave_action)
        Button leaveAction;
        @BindView(R.id.move_layout)
        RelativeLayout moveLayout;


        UserClubHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Set once at creation because every non-admin joined row shows the same status text.
            userStatus.setText(R.string.club_member);
        }
    }

    static class EmptyClubsHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_message)
        TextView textMessage;

        EmptyClubsHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row for joined clubs the user administers. Its notification view shows the club's pending
     * count.
     */
    static class AdminClubViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.club_name)
        TextView clubName;
        @BindView(R.id.user_status)
        TextView userStatus;
        @BindView(R.id.clubLogo)
        ImageView clubLogo;
        @BindView(R.id.join_club)
        ImageView joinClub;
        @BindView(R.id.count_of_notifications)
        TextView countOfNotifications;
        @BindView(R.id.move_layout)
        ViewGroup mainLayout;

        AdminClubViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    /**
     * The ClubList's internal list is kept by reference, not copied, so later changes to it need a
     * matching notify call on this adapter.
     */
    public ClubsRecyclerViewAdapter(Context context, ServiceLocator serviceLocator, JoinRequestListener joinCoordinator, ClubList clubList, UserClubsAdapter.ClubActionListener clubActionListener) {
        SystemUtils.checkNotNull(context, "Context can't be null in ClubsRecyclerViewAdapter");
        this.clubs = clubList.getClubs();
        this.joinListener = joinCoordinator;
        this.clubActionListener = clubActionListener;
        maxDistance = serviceLocator.getSettings().getNearestClubsDistance();
        final Resources resources = context.getResources();
        glideRequests = Glide.with(context);
        placeholderDrawable = UiUtils.getCachedDrawable(context, R.drawable.icv_team_name_placeholder);
        final int size = resources.getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type);
        // Every logo load shares these options: the placeholder shows while loading, and the image
        // is scaled center-inside to a square of the item dimension.
        requestOptions = new RequestOptions()
                .placeholder(placeholderDrawable)
                .override(size, size)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .centerInside();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the message row can appear. For example, 0 clubs
        // gives a count of 1, while 5 clubs gives 5.
        return clubs.size() == 0 ? 1 : clubs.size();
    }

    // View types: 1 = default club, 2 = joined club, 3 = empty list, 4 = administered club
    @Override
    public int getItemViewType(int position) {
        // When the list is empty, the only position is 0 and it is the message row, so clubs.get
        // is never reached.
        if (clubs.isEmpty()) {
            return 3;
        } else {
            Club club = clubs.get(position);
            // Only JOINED clubs are split by the admin flag. Every other status uses the default
            // row, where bindDefaultClub chooses between the join button and the pending label.
            switch (club.getStatus()) {
                case JOINED:
                    return club.isAdmin() ? 4 : 2;
                default:
                    return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder, int pPosition) {
        // The type is recomputed from the current list. The cast below therefore matches the
        // holder only while each list change has been followed by its notify call.
        final int viewType = getItemViewType(pPosition);
        switch (viewType) {
            case 1: {
                bindDefaultClub((DefaultItemHolder) pViewHolder, clubs.get(pPosition));
                break;
            }
            case 2: {
                bindUserClub((UserClubHolder) pViewHolder, clubs.get(pPosition));
                break;
            }
            case 3: {
                bindEmptyClubs((EmptyClubsHolder) pViewHolder);
                break;
            }
            case 4: {
                bindAdminClub((AdminClubViewHolder) pViewHolder, clubs.get(pPosition));
                break;
            }
            default:
                Log.e(logTag, "Can't show club item; Undefined ViewType; viewType = " + viewType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pViewGroup, int pI) {
        // Stays null for an unknown type. Each known type inflates its own layout with the parent
        // but without attaching it, since the RecyclerView attaches rows itself.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(pViewGroup.getContext());
        switch (pI) {
            case 1:
                holder = new DefaultItemHolder(layoutInflater.inflate(R.layout.item_default_club, pViewGroup, false));
                break;
            case 2:
                holder = new UserClubHolder(layoutInflater.inflate(R.layout.item_user_club, pViewGroup, false));
                break;
            case 3:
                // The empty row uses the event list's empty-view layout; its text is set in
                // bindEmptyClubs.
                holder = new EmptyClubsHolder(layoutInflater.inflate(R.layout.layout_event_list_empty_view, pViewGroup, false));
                break;
            case 4:
                holder = new AdminClubViewHolder(layoutInflater.inflate(R.layout.item_my_club, pViewGroup, false));
            default:
                break;
        }
        return holder;
    }

    /**
     * Stores the latest pending count for a club and rebinds that club's row only when the badge
     * could change. On the first report, that means only when the count is above zero; on later
     * reports, only when it differs from the stored value. For example, a first report of 0 stores
     * 0 without a refresh; a next report of 3 differs, so the club's row is rebound and shows 3.
     */
    public void updateClubStatistics(ClubStatisticInfo clubStatisticInfo) {
        // The previous value is read before the next line overwrites it, because the comparison
        // below needs the old count.
        Integer pendingCount = pendingCounts.get(clubStatisticInfo.clubId);
        pendingCounts.put(clubStatisticInfo.clubId, clubStatisticInfo.usersMetadata.pendingCount);
        if (pendingCount == null) {
            if (clubStatisticInfo.usersMetadata.pendingCount > 0) {
                Log.d(logTag, "showMetadata: " + clubStatisticInfo.usersMetadata.pendingCount);
                int posToUpdate = indexOfClub(clubStatisticInfo.clubId);
                // A club not in the current list gets no refresh, but its count stays stored for
                // when a row binds it.
                if (posToUpdate != -1) {
                    notifyItemChanged(posToUpdate);
                }
            }
        } else {
            if (pendingCount != clubStatisticInfo.usersMetadata.pendingCount) {

                int posToUpdate = indexOfClub(clubStatisticInfo.clubId);
                if (posToUpdate != -1) {
                    notifyItemChanged(posToUpdate);
                }
            }
        }
    }

    /**
     * No notify here; the new location is used the next time rows are bound.
     */
    public void setCurrentLocation(Location location) {
        this.currentLocation = location;
    }
    /**
     * All rows are rebound because the limit decides which distance labels are visible.
     */
    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
        notifyDataSetChanged();
    }

    private void bindAdminClub(AdminClubViewHolder adminClubViewHolder, Club club) {
        adminClubViewHolder.clubName.setText(club.getName());
        // The club is captured at bind time. The tapped view is disabled only while onClubClicked
        // runs and is enabled again right after it returns.
        adminClubViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clubActionListener != null) {
                    v.setEnabled(false);
                    clubActionListener.onClubClicked(club);
                    v.setEnabled(true);
                }
            }
        });

        // With no entry or a count of zero, the badge is hidden. INVISIBLE keeps its space so the
        // row does not shift, and the text is cleared because the holder may have shown another
        // club.
        Integer countOfPending = pendingCounts.get(club.getClubID());
        if (countOfPending != null && countOfPending > 0) {
            adminClubViewHolder.countOfNotifications.setText(String.valueOf(countOfPending));
            adminClubViewHolder.countOfNotifications.setVisibility(View.VISIBLE);
        } else {
            adminClubViewHolder.countOfNotifications.setText(null);
            adminClubViewHolder.countOfNotifications.setVisibility(View.INVISIBLE);
        }
        adminClubViewHolder.userStatus.setText(R.string.admin);
        final String logoUrl = club.getLogoUrl();
        loadLogo(adminClubViewHolder.clubLogo, logoUrl);
    }

    private void bindEmptyClubs(EmptyClubsHolder emptyClubsHolder) {
        emptyClubsHolder.textMessage.setText(R.string.clubs_list_empty_label);
    }

    private void bindDefaultClub(final DefaultItemHolder defaultItemHolder, final Club club) {
        defaultItemHolder.clubName.setText(club.getName());
        final String logoUrl = club.getLogoUrl();
        loadLogo(defaultItemHolder.clubLogo, logoUrl);
        bindDistance(defaultItemHolder, club);
        // Only OTHER status offers a join button. Any other non-joined status shows the pending
        // label instead.
        if (club.getStatus().equals(ClubStatus.OTHER)) {
            defaultItemHolder.pendingLabel.setVisibility(View.GONE);
            defaultItemHolder.joinClub.setVisibility(View.VISIBLE);
            defaultItemHolder.joinClub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (joinListener != null) {
                        // The position is read at tap time because the row may have moved since it
                        // was bound. A value of -1 means the row is no longer in the adapter, so
                        // the tap is dropped.
                        int position = defaultItemHolder.getAdapterPosition();
                        if (position != -1) {
                            Club clubUnderProcessing = clubs.get(position);
                            // This check makes a second tap, made before the row is rebound, skip
                            // sending another request.
                            if (canRequestJoin(clubUnderProcessing)) {
                                // The club is marked pending before the listener is called. The
                                // row then switches to the pending label and removes its join
                                // listener without waiting for a rebind.
                                addPendingClub(clubUnderProcessing);
                                joinListener.onJoinRequested(clubUnderProcessing, position);
                                defaultItemHolder.pendingLabel.setVisibility(View.VISIBLE);
                                defaultItemHolder.joinClub.setVisibility(View.INVISIBLE);
                                defaultItemHolder.joinClub.setOnClickListener(null);
                            } else {
                                Log.w(logTag, "Multiple click on join request; Club already added");
                            }
                        } else {
                            Log.v(logTag, "Adapter position:" + position);
                        }
                    }
                }
            });
        } else {
            // Removes a join listener left from an earlier bind of this holder, so the hidden
            // button does nothing.
            defaultItemHolder.joinClub.setOnClickListener(null);
            defaultItemHolder.pendingLabel.setVisibility(View.VISIBLE);
            defaultItemHolder.joinClub.setVisibility(View.GONE);
        }
    }

    private void bindUserClub(final UserClubHolder pDefaultItemHolder, final Club pClub) {
        pDefaultItemHolder.clubName.setText(pClub.getName());
        final String logoUrl = pClub.getLogoUrl();
        // Cancels any load still targeting this reused ImageView so an earlier club's logo cannot
        // arrive late, as in loadLogo.
        glideRequests.clear(pDefaultItemHolder.clubLogo);
        if (ValidationUtils.isNotBlank(logoUrl)) {
            glideRequests.load(logoUrl).apply(requestOptions).into(pDefaultItemHolder.clubLogo);
        } else {
            pDefaultItemHolder.clubLogo.setImageDrawable(placeholderDrawable);
        }
        pDefaultItemHolder.leaveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leave goes through only while the captured club is still JOINED and has no
                // pending entry. Otherwise the tap is ignored and only logged.
                if (clubActionListener != null && ClubStatus.JOINED.equals(pClub.getStatus())
                        && canRequestJoin(pClub)) {
                    v.setEnabled(false);
                    clubActionListener.onLeaveClicked(pClub);
                    v.setEnabled(true);
                } else {
                    Log.i(logTag, " Leave club skipped; Processing");
                }
            }
        });
    }

    /**
     * True when the club id has no pending entry. Both join taps and leave taps use this check.
     */
    private boolean canRequestJoin(Club pClub) {
        return !pendingClubs.containsKey(pClub.getClubID());
    }

    /**
     * A blank or missing URL shows the placeholder directly instead of starting an image request.
     */
    private void loadLogo(ImageView imageView, String logoUrl) {
        // Cancels any earlier request into this view so a slow load for a previous club cannot
        // overwrite the new one.
        glideRequests.clear(imageView);
        if (ValidationUtils.isNotBlank(logoUrl)) {
            glideRequests.load(logoUrl).apply(requestOptions).into(imageView);
        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }
    }

    private void bindDistance(DefaultItemHolder defaultItemHolder, Club club) {
        if (currentLocation != null) {
            // The club's coordinates are copied into the shared clubLocation, so
            // club.getLocation() must be non-null whenever a location is set.
            clubLocation.setLatitude(club.getLocation().getLatitude());
            clubLocation.setLongitude(club.getLocation().getLongitude());
            // distanceTo returns meters. The label shows kilometers, while the limit check uses
            // the meters rounded to a whole number. For example, 2345.6 m rounds to 2346, which is
            // under a limit of 5000, so the label is formatted with 2.3456 km. At 5000 m or more
            // the label is hidden.
            float distanceInMeters = currentLocation.distanceTo(clubLocation);
            float distanceInKm = distanceInMeters / 1000;
            final long roundedValue = Math.round(distanceInMeters);
            if (roundedValue < maxDistance) {
                String postfix = defaultItemHolder.distanceLabel.getContext().getString(R.string.clubs_search_distance_label, distanceInKm);
                defaultItemHolder.distanceLabel.setText(postfix);
                defaultItemHolder.distanceLabel.setVisibility(View.VISIBLE);
            } else {
                defaultItemHolder.distanceLabel.setVisibility(View.GONE);
            }
        } else {
            // Hidden explicitly because the holder may still show a distance from a club it
            // displayed earlier.
            defaultItemHolder.distanceLabel.setVisibility(View.GONE);
        }
    }
}
