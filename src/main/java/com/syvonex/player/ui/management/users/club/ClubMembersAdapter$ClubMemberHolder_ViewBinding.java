/*
 * Looks up the four views of a club member row by id and stores them in the holder's fields, so
 * the adapter never has to search the row again. Construction throws if any view is missing or has
 * the wrong type. unbind nulls the fields and the target.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ClubMembersAdapter$ClubMemberHolder_ViewBinding implements Unbinder {
  private ClubMembersAdapter.ClubMemberHolder target;

  public ClubMembersAdapter$ClubMemberHolder_ViewBinding(ClubMembersAdapter.ClubMemberHolder target,
      View source) {
    this.target = target;

    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    target.approve = Utils.findRequiredViewAsType(source, R.id.approve, "field 'approve'", Button.class);
    target.reject = Utils.findRequiredViewAsType(source, R.id.reject, "field 'reject'", Button.class);
  }

  @Override
  public void unbind() {
    ClubMembersAdapter.ClubMemberHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second unbind call throw instead of working on a
    // holder that has already been released.
    this.target = null;

    target.userName = null;
    target.action = null;
    target.approve = null;
    target.reject = null;
  }
}
