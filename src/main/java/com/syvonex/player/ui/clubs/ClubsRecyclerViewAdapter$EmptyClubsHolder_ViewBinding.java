/*
 * Connects the empty-list holder to its single message view by id, and nulls that field on unbind.
 * A second unbind throws because the target is already gone.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ClubsRecyclerViewAdapter$EmptyClubsHolder_ViewBinding implements Unbinder {
  private ClubsRecyclerViewAdapter.EmptyClubsHolder target;

  public ClubsRecyclerViewAdapter$EmptyClubsHolder_ViewBinding(ClubsRecyclerViewAdapter.EmptyClubsHolder target,
      View source) {
    this.target = target;

    // Fails with an error naming the field if the inflated layout has no view with this id or it
    // is not a TextView.
    target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsRecyclerViewAdapter.EmptyClubsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMessage = null;
  }
}
