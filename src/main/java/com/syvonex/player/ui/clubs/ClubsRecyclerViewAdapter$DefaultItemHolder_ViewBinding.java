/*
 * Connects a default club row holder to its views. The constructor finds each required view by id
 * in the row and assigns it to the holder's field. unbind nulls the same fields and drops the
 * target reference. Because the target is dropped first, a repeated unbind throws instead of
 * clearing an already cleared holder.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ClubsRecyclerViewAdapter$DefaultItemHolder_ViewBinding implements Unbinder {
  private ClubsRecyclerViewAdapter.DefaultItemHolder target;

  public ClubsRecyclerViewAdapter$DefaultItemHolder_ViewBinding(ClubsRecyclerViewAdapter.DefaultItemHolder target,
      View source) {
    this.target = target;

    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    // The divider is looked up without a type check because the holder only needs it as a plain
    // View.
    target.lineDivider = Utils.findRequiredView(source, R.id.line_divider, "field 'lineDivider'");
    target.joinClub = Utils.findRequiredViewAsType(source, R.id.join_club, "field 'joinClub'", TextView.class);
    target.pendingLabel = Utils.findRequiredViewAsType(source, R.id.pending_label, "field 'pendingLabel'", TextView.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", RelativeLayout.class);
    target.distanceLabel = Utils.findRequiredViewAsType(source, R.id.distance_label, "field 'distanceLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsRecyclerViewAdapter.DefaultItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder stop referencing views of a row that is no longer bound.
    target.clubLogo = null;
    target.clubName = null;
    target.lineDivider = null;
    target.joinClub = null;
    target.pendingLabel = null;
    target.moveLayout = null;
    target.distanceLabel = null;
  }
}
