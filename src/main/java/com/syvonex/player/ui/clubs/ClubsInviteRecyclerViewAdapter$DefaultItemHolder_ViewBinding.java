/*
 * Connects the views of one invite row to a DefaultItemHolder and releases them again. The
 * constructor finds each view by id in the inflated row and stores it in the matching holder
 * field, so the adapter can read those fields while binding. unbind clears the same fields and
 * drops the holder reference. Each lookup is required: ButterKnife's Utils throws, naming the
 * quoted field, when the id is missing or a typed view has another class. unbind works only once,
 * because a second call finds the target null and throws.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ClubsInviteRecyclerViewAdapter$DefaultItemHolder_ViewBinding implements Unbinder {
  private ClubsInviteRecyclerViewAdapter.DefaultItemHolder target;

  public ClubsInviteRecyclerViewAdapter$DefaultItemHolder_ViewBinding(ClubsInviteRecyclerViewAdapter.DefaultItemHolder target,
      View source) {
    this.target = target;

    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    // The two dividers are held as plain View, so only their presence is checked, not their class.
    target.lineDividerHorizontal = Utils.findRequiredView(source, R.id.line_divider_horizontal, "field 'lineDividerHorizontal'");
    target.lineDividerVertical = Utils.findRequiredView(source, R.id.line_divider_vertical, "field 'lineDividerVertical'");
    target.joinClub = Utils.findRequiredViewAsType(source, R.id.join_club, "field 'joinClub'", TextView.class);
    target.declineClub = Utils.findRequiredViewAsType(source, R.id.decline_club, "field 'declineClub'", TextView.class);
    target.pendingLabel = Utils.findRequiredViewAsType(source, R.id.pending_label, "field 'pendingLabel'", TextView.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ClubsInviteRecyclerViewAdapter.DefaultItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clubLogo = null;
    target.clubName = null;
    target.lineDividerHorizontal = null;
    target.lineDividerVertical = null;
    target.joinClub = null;
    target.declineClub = null;
    target.pendingLabel = null;
    target.moveLayout = null;
  }
}
