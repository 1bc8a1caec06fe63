/*
 * Binds ClubsFragment's three view fields from the layout inflated in onCreateView. Each lookup is
 * required, so a layout missing one of these ids fails at bind time. unbind nulls the fields and
 * drops the target, so calling it a second time throws IllegalStateException.
 */
package com.syvonex.player.ui.management.users;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ClubsFragment_ViewBinding implements Unbinder {
  private ClubsFragment target;

  public ClubsFragment_ViewBinding(ClubsFragment target, View source) {
    this.target = target;

    target.userClubs = Utils.findRequiredViewAsType(source, R.id.user_clubs, "field 'userClubs'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userClubs = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;
  }
}
