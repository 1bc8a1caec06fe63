/*
 * Shows a list of club invitations in a RecyclerView, one row per club, or a single placeholder
 * row when the list is empty. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder sends club rows to bindClubItem, which shapes each row by
 * the club's status. Join and decline taps are reported to the ClubInviteListener. A join tap
 * switches the row to its pending look and records the club in requestedClubs, while a decline tap
 * removes the club from the list. removeClub lets the caller forget a recorded join so that it can
 * be requested again.
 */
package com.syvonex.player.ui.clubs;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.auth.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import syvonex.socialgoal.R;

public class ClubsInviteRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = "ClubsInviteRecyclerViewAdapter";

    /**
     * These are the view-type ids that getItemViewType returns and that the create and bind
     * methods handle.
     */
    private static final int DEFAULT_ITEM = 1;
    private static final int EMPTY_SCREEN = 3;

    private final List<Club> clubs;
    private final ClubInviteListener listener;
    /**
     * Holds the clubs whose join was already requested from this adapter, keyed by club ID.
     * Repeated taps on Join therefore send one request per club until removeClub drops the entry.
     */
    private final HashMap<String, Club> requestedClubs = new HashMap<>();

    public interface ClubInviteListener {
        void onClubJoinRequested(Club club, int position);

        void onClubDeclined(Club club, int position);
    }

    /**
     * The adapter keeps the list returned by clubList and later removes declined clubs from it by
     * index.
     */
    public ClubsInviteRecyclerViewAdapter(ClubInviteListener listener, ClubList clubList) {
        clubs = clubList.getClubs();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, which getItemViewType turns into the placeholder: 0
        // clubs gives a count of 1, while 3 clubs give 3.
        return clubs.size() == 0 ? 1 : clubs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This is checked first so that position 0 of an empty list never reaches clubs.get.
        if (clubs.isEmpty()) {
            return EMPTY_SCREEN;
        }
        Club club = clubs.get(position);
        // Every status maps to the same row layout; the status only changes what bindClubItem
        // shows inside that row.
        switch (club.getStatus()) {
            case JOINED:
            case REJECTED:
            case PENDING:
            case OTHER:
            default:
                return DEFAULT_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case EMPTY_SCREEN:
                bindEmptyState((EmptyClubsHolder) holder);
                break;
            case DEFAULT_ITEM:
                bindClubItem((DefaultItemHolder) holder, clubs.get(position));
                break;
            default:
                Log.e(LOG_TAG, "Can't show club item; Undefined ViewType; viewType = " + viewType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case DEFAULT_ITEM:
                View item = layoutInflater.inflate(R.layout.item_invite_to_club, parent, false);
                viewHolder = new DefaultItemHolder(item);
                break;
            case EMPTY_SCREEN:
                View emptyScreen = layoutInflater.inflate(R.layout.layout_club_list_loading_view, parent, false);
                viewHolder = new EmptyClubsHolder(emptyScreen);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public void removeClub(Club club) {
        // Only the pending join record is forgotten and the club stays in clubs. The full refresh
        // then rebinds every row from its club's status.
        requestedClubs.remove(club.getClubID());
        this.notifyDataSetChanged();
    }

    private void bindClubItem(final DefaultItemHolder holder, Club club) {
        holder.clubName.setText(club.getName());

        loadLogo(holder.clubLogo, club.getLogoUrl());
        // Holders are recycled, so each branch sets visibility and listeners itself instead of
        // relying on layout defaults or on a previous bind.
        switch (club.getStatus()) {
            case JOINED:
                // Clearing the listeners stops a recycled row that once showed an invite from
                // still reacting to taps.
                holder.joinClub.setOnClickListener(null);
                holder.declineClub.setOnClickListener(null);
                holder.pendingLabel.setText(R.string.club_invitation_approved);
                holder.pendingLabel.setVisibility(View.VISIBLE);
                holder.lineDividerVertical.setVisibility(View.GONE);
                holder.declineClub.setVisibility(View.GONE);
                holder.joinClub.setVisibility(View.GONE);
                break;
            case REJECTED:
            case OTHER:
                holder.pendingLabel.setVisibility(View.GONE);
                holder.joinClub.setVisibility(View.VISIBLE);
                holder.lineDividerVertical.setVisibility(View.VISIBLE);
                holder.declineClub.setVisibility(View.VISIBLE);
                holder.joinClub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is read at tap time, not captured at bind time, because
                            // declines shift rows. After row 1 is declined, the club that was at
                            // row 2 is reported at position 1.
                            int position = holder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                Club club = clubs.get(position);
                                // The ID check stops a second tap from sending a duplicate request
                                // before the row changes.
                                if (!requestedClubs.containsKey(club.getClubID())) {
                                    requestedClubs.put(club.getClubID(), club);
                                    listener.onClubJoinRequested(club, position);
                                    // Only the row's views change here. A later rebind of this row
                                    // follows the club's status as it stands at that time.
                                    showPendingState(holder);
                                } else {
                                    Log.w(LOG_TAG, "Multiple click on join request; Club already added");
                                }
                            } else {
                                Log.v(LOG_TAG, "Adapter position:" + RecyclerView.NO_POSITION);
                            }
                        }
                    }
                });

                holder.declineClub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int position = holder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                Club club = clubs.get(position);
                                // The listener is told first, with the position the club held, and
                                // then the row removal is announced and the club is dropped from
                                // the list.
                                listener.onClubDeclined(club, position);
                                notifyItemRemoved(position);
                                clubs.remove(position);
                            } else {
                                Log.v(LOG_TAG, "Adapter position:" + RecyclerView.NO_POSITION);
                            }
                        }
                    }
                });
                break;
            case PENDING:
                // A club that is already pending gets the same look as a row whose Join was just
                // tapped.
                showPendingState(holder);
                break;
            default:
                Log.e(LOG_TAG, "Undefined club status; status = " + club.getStatus());
        }
    }

    /**
     * Hides both actions and their divider, shows the pending label, and removes the click
     * listeners, so the row takes no further join or decline taps.
     */
    private void showPendingState(DefaultItemHolder holder) {
        holder.joinClub.setOnClickListener(null);
        holder.declineClub.setOnClickListener(null);
        holder.pendingLabel.setText(R.string.clubs_default_item_label_pending);
        holder.pendingLabel.setVisibility(View.VISIBLE);
        holder.lineDividerVertical.setVisibility(View.GONE);
        holder.declineClub.setVisibility(View.GONE);
        holder.joinClub.setVisibility(View.GONE);
    }

    private void bindEmptyState(EmptyClubsHolder holder) {
        // Nothing to bind for the empty state
    }

    /**
     * Holds one club row: logo, name, join and decline actions split by a vertical divider, and a
     * label for the pending or approved state. ButterKnife.bind fills these fields in the
     * constructor, so every id must exist in item_invite_to_club.
     */
    static class DefaultItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.club_logo) ImageView clubLogo;
        @BindView(R.id.club_name) TextView clubName;
        @BindView(R.id.line_divider_horizontal) View lineDividerHorizontal;
        @BindView(R.id.line_divider_vertical) View lineDividerVertical;
        @BindView(R.id.join_club) TextView joinClub;
        @BindView(R.id.decline_club) TextView declineClub;
        @BindView(R.id.pending_label) TextView pendingLabel;
        @BindView(R.id.move_layout) RelativeLayout moveLayout;

        DefaultItemHolder(View item) {
            super(item);
            ButterKnife.bind(this, item);
        }
    }

    /**
     * This is the row shown when there are no clubs, inflated from the club list loading layout.
     */
    static class EmptyClubsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_message) TextView textMessage;

        EmptyClubsHolder(View emptyItems) {
            super(emptyItems);
            ButterKnife.bind(this, emptyItems);
        }
    }

    /**
     * Loads the club logo resized to the clubs_layout_item_sport_type dimension on both sides and
     * centred inside it. The cached vector placeholder shows while the image loads.
     */
    private Context loadLogo(ImageView clubLogo, String url) {
        final Context context = clubLogo.getContext();
        final int placeholderRes = R.drawable.icv_team_name_placeholder;
        VectorDrawableCompat drawable = UiUtils.getCachedDrawable(context, placeholderRes);
        if (ValidationUtils.isNotBlank(url)) {
            Picasso.with(context)
                    .load(url)
                    .placeholder(drawable)
                    .resizeDimen(R.dimen.clubs_layout_item_sport_type, R.dimen.clubs_layout_item_sport_type)
                    .centerInside()
                    .into(clubLogo);
        } else {
            // With a blank URL the placeholder is set directly. Any load still pending for this
            // recycled ImageView is then cancelled, so a previous club's logo cannot arrive
            // afterwards.
            clubLogo.setImageResource(placeholderRes);
            Picasso.with(context).cancelRequest(clubLogo);
        }
        return context;
    }
}
