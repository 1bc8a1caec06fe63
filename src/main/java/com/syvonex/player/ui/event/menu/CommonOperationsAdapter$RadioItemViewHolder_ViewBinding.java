/*
 * Fills in the radioButton and text fields of a CommonOperationsAdapter.RadioItemViewHolder from
 * the given row view, and unbind nulls them again.
 */
package com.syvonex.player.ui.event.menu;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class CommonOperationsAdapter$RadioItemViewHolder_ViewBinding implements Unbinder {
  private CommonOperationsAdapter.RadioItemViewHolder target;

  public CommonOperationsAdapter$RadioItemViewHolder_ViewBinding(
      CommonOperationsAdapter.RadioItemViewHolder target, View source) {
    this.target = target;

    // A row layout without these ids, or with views of other types, makes this constructor fail at
    // once rather than at the first bind.
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_button, "field 'radioButton'", RadioButton.class);
    target.text = Utils.findRequiredViewAsType(source, android.support.v4.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonOperationsAdapter.RadioItemViewHolder target = this.target;
    // Dropping the target on the first unbind makes a repeated call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButton = null;
    target.text = null;
  }
}
