/*
 * Shows clubs as rows with a logo and a name, and reports row taps to an optional
 * ClubClickListener. The adapter works directly on the list it was given, so addClubs and
 * replaceClubs also change the caller's list. Neither method notifies the RecyclerView, so callers
 * must signal the change themselves. Logos load through Picasso with a tinted ball placeholder,
 * and recycled rows are cleared so a stale logo is not shown.
 */
package com.syvonex.player.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.util.ValidationUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import syvonex.socialgoal.R;

public class UserClubsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "UserClubsAdapter";

	private final ClubClickListener listener;
	private List<Club> clubs;
	private Drawable placeholder;

	public UserClubsAdapter(ClubClickListener clubListener, List<Club> clubs) {
		listener = clubListener;
		this.clubs = clubs;
	}

	public void addClubs(List<Club> items) {
		this.clubs.addAll(items);
	}

	@Override
	public int getItemCount() {
		return clubs.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		ClubItemViewHolder clubItemViewHolder = (ClubItemViewHolder) holder;
		final Club club = clubs.get(position);
		Context context = clubItemViewHolder.clubLogo.getContext();
		// Rebuilt on every bind from the row's own context and stored in the shared field, then
		// used both as the Picasso placeholder and as the fallback image.
		placeholder = UiUtils.loadTintedDrawable(context, R.color.color_accent, R.drawable.soccerball_icon);

		clubItemViewHolder.clubName.setText(club.getName());
		clubItemViewHolder.moveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a null listener, taps do nothing.
				if (listener != null) {
					listener.onClubClick(club);
				}
			}
		});

		if (ValidationUtils.isNotBlank(club.getLogoUrl())) {
			Picasso.with(context)
					.load(club.getLogoUrl())
					.placeholder(placeholder)
					.resizeDimen(R.dimen.clubs_layout_item_sport_type, R.dimen.clubs_layout_item_sport_type)
					.centerInside()
					.into(clubItemViewHolder.clubLogo);
		} else {
			// Cancelling first stops an earlier load for this recycled view from finishing later
			// and replacing the placeholder with another club's logo.
			Picasso.with(context).cancelRequest(clubItemViewHolder.clubLogo);
			clubItemViewHolder.clubLogo.setImageDrawable(placeholder);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_club, parent, false);

		return new ClubItemViewHolder(view);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Dropping the drawable on recycle releases the image the off-screen row still referenced.
		super.onViewRecycled(holder);
		((ClubItemViewHolder) holder).clubLogo.setImageDrawable(null);
	}

	public void replaceClubs(List<Club> clubs) {
		this.clubs.clear();
		this.clubs.addAll(clubs);
	}

	public interface ClubClickListener {

		void onClubClick(Club club);

	}

	static class ClubItemViewHolder extends RecyclerView.ViewHolder {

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

		ClubItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			// Every row hides the leave button and the status text, so this adapter shows only the
			// logo and the name.
			leaveAction.setVisibility(View.GONE);
			userStatus.setVisibility(View.GONE);
		}
	}

}
