/*
 * Fills the five view fields of a club row holder from the row view and clears them on unbind;
 * ClubItemViewHolder's constructor triggers it through ButterKnife.bind.
 */
package com.syvonex.player.ui.search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class UserClubsAdapter$ClubItemViewHolder_ViewBinding implements Unbinder {
  private UserClubsAdapter.ClubItemViewHolder target;

  public UserClubsAdapter$ClubItemViewHolder_ViewBinding(UserClubsAdapter.ClubItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the item_user_club row lacks the id or holds another view type, so
    // every one of these five ids must stay in that layout.
    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
    target.leaveAction = Utils.findRequiredViewAsType(source, R.id.leave_action, "field 'leaveAction'", Button.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserClubsAdapter.ClubItemViewHolder target = this.target;
    // Clearing target first means a second unbind call throws rather than repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clubLogo = null;
    target.clubName = null;
    target.userStatus = null;
    target.leaveAction = null;
    target.moveLayout = null;
  }
}
