/*
 * Binds the three views of the inflated layout into the fragment's fields and sets them back to
 * null on unbind; each lookup throws if its view id is missing or the view has another type.
 */
package com.syvonex.player.ui.clubs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ClubsListFragment_ViewBinding implements Unbinder {
  private ClubsListFragment target;

  public ClubsListFragment_ViewBinding(ClubsListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.suggestedClubsLabel = Utils.findRequiredViewAsType(source, R.id.suggested_clubs_label, "field 'suggestedClubsLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsListFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.suggestedClubsLabel = null;
  }
}
