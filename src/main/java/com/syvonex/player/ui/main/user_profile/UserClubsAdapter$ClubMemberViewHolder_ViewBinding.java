/*
 * Binds the four views of a club-member row (logo, name, status text and leave button) onto a
 * UserClubsAdapter.ClubMemberViewHolder by id, and clears them again on unbind. ButterKnife.bind
 * in the holder's constructor creates this binding, and a second unbind throws because the target
 * is already null.
 */
package com.syvonex.player.ui.main.user_profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class UserClubsAdapter$ClubMemberViewHolder_ViewBinding implements Unbinder {
  private UserClubsAdapter.ClubMemberViewHolder target;

  public UserClubsAdapter$ClubMemberViewHolder_ViewBinding(UserClubsAdapter.ClubMemberViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the inflated row lacks the id or holds a
    // different view type.
    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
    target.leaveAction = Utils.findRequiredViewAsType(source, R.id.leave_action, "field 'leaveAction'", Button.class);
  }

  @Override
  public void unbind() {
    UserClubsAdapter.ClubMemberViewHolder target = this.target;
    // A null target marks a binding that was already cleared, so unbind works only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clubLogo = null;
    target.clubName = null;
    target.userStatus = null;
    target.leaveAction = null;
  }
}
