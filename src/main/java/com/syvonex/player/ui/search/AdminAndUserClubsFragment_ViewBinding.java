/*
 * ButterKnife binding that sets the fragment's user_clubs RecyclerView in its constructor and
 * clears it in unbind; a second unbind throws because the first one nulls the target.
 */
package com.syvonex.player.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class AdminAndUserClubsFragment_ViewBinding implements Unbinder {
  private AdminAndUserClubsFragment target;

  public AdminAndUserClubsFragment_ViewBinding(AdminAndUserClubsFragment target, View source) {
    this.target = target;

    // Throws if the inflated layout has no RecyclerView with this id.
    target.userClubsView = Utils.findRequiredViewAsType(source, R.id.user_clubs, "field 'userClubsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AdminAndUserClubsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userClubsView = null;
  }
}
