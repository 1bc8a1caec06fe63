/*
 * Looks up three views by resource id in an inflated item layout and stores them in the adapter's
 * ViewHolder fields; unbind later nulls those fields. The constructor sets the target, and unbind
 * clears it, so unbind works once per binding.
 */
package com.syvonex.player.ui.createEvent.custom.single_selector;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class SingleSelectedRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SingleSelectedRecyclerViewAdapter.ViewHolder target;

  public SingleSelectedRecyclerViewAdapter$ViewHolder_ViewBinding(SingleSelectedRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used only in the error raised when the view is missing or has
    // another type.
    target.sportTypeName = Utils.findRequiredViewAsType(source, R.id.custom_button_name, "field 'sportTypeName'", TextView.class);
    target.sportTypeImage = Utils.findRequiredViewAsType(source, R.id.custom_button_icon, "field 'sportTypeImage'", ImageView.class);
    target.sportTypeRoot = Utils.findRequiredViewAsType(source, R.id.sport_type_root, "field 'sportTypeRoot'", CardView.class);
  }

  @Override
  public void unbind() {
    SingleSelectedRecyclerViewAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sportTypeName = null;
    target.sportTypeImage = null;
    target.sportTypeRoot = null;
  }
}
