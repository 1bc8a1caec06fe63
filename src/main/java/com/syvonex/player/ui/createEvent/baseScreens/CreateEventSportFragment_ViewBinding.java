/*
 * Finds the sport-type RecyclerView in the given root view and stores it on the fragment, then
 * clears that field on unbind. A second unbind throws IllegalStateException.
 */
package com.syvonex.player.ui.createEvent.baseScreens;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public final class CreateEventSportFragment_ViewBinding implements Unbinder {
  private CreateEventSportFragment target;

  public CreateEventSportFragment_ViewBinding(CreateEventSportFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from source or the view found there is not a RecyclerView.
    target.sportTypeButtonsRecyclerView = Utils.findRequiredViewAsType(source, R.id.sport_type_buttons_list, "field 'sportTypeButtonsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CreateEventSportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sportTypeButtonsRecyclerView = null;
  }
}
