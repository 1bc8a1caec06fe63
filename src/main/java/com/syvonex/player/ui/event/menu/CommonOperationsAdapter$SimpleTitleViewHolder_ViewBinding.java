/*
 * Fills in the text field of a CommonOperationsAdapter.SimpleTitleViewHolder and clears it on
 * unbind.
 */
package com.syvonex.player.ui.event.menu;

import android.support.v4.R;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CommonOperationsAdapter$SimpleTitleViewHolder_ViewBinding implements Unbinder {
  private CommonOperationsAdapter.SimpleTitleViewHolder target;

  public CommonOperationsAdapter$SimpleTitleViewHolder_ViewBinding(
      CommonOperationsAdapter.SimpleTitleViewHolder target, View source) {
    this.target = target;

    // R here is the support library's R imported above, so this is the same text id the other row
    // holders use.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonOperationsAdapter.SimpleTitleViewHolder target = this.target;
    // Dropping the target makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
