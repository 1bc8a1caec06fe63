/*
 * Sets the fragment's recycler view, swipe container and search field from its inflated layout,
 * and nulls them on unbind. findRequiredViewAsType throws when a view is missing or has another
 * type. A second unbind throws because the target is already cleared. MembersFragment null-checks
 * several of these fields in callbacks, since they are null after unbind.
 */
package com.syvonex.player.ui.management.users.club;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class MembersFragment_ViewBinding implements Unbinder {
  private MembersFragment target;

  public MembersFragment_ViewBinding(MembersFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.notification_list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.searchUser = Utils.findRequiredViewAsType(source, R.id.searchUserForClub, "field 'searchUser'", EditText.class);
  }

  @Override
  public void unbind() {
    MembersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.searchUser = null;
  }
}
