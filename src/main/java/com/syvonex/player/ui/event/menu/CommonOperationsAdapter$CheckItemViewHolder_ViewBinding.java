/*
 * Fills in the check and text fields of a CommonOperationsAdapter.CheckItemViewHolder from the
 * given row view and later nulls them again.
 */
package com.syvonex.player.ui.event.menu;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class CommonOperationsAdapter$CheckItemViewHolder_ViewBinding implements Unbinder {
  private CommonOperationsAdapter.CheckItemViewHolder target;

  public CommonOperationsAdapter$CheckItemViewHolder_ViewBinding(CommonOperationsAdapter.CheckItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at bind time if the row has no view with that id or the view is of another
    // type; the text id comes from the support library's R, not the app's R.
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    target.text = Utils.findRequiredViewAsType(source, android.support.v4.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonOperationsAdapter.CheckItemViewHolder target = this.target;
    // Dropping the target after the first call makes any second unbind throw instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.text = null;
  }
}
