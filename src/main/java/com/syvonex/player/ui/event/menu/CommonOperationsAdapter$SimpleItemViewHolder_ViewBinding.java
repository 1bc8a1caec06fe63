/*
 * Fills in the image and text fields of a CommonOperationsAdapter.SimpleItemViewHolder from the
 * given row view, and unbind nulls them again.
 */
package com.syvonex.player.ui.event.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class CommonOperationsAdapter$SimpleItemViewHolder_ViewBinding implements Unbinder {
  private CommonOperationsAdapter.SimpleItemViewHolder target;

  public CommonOperationsAdapter$SimpleItemViewHolder_ViewBinding(
      CommonOperationsAdapter.SimpleItemViewHolder target, View source) {
    this.target = target;

    // Both views are required, so a layout without them fails at construction; the text id is the
    // support library's, not the app's.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, android.support.v4.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonOperationsAdapter.SimpleItemViewHolder target = this.target;
    // Dropping the target makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.text = null;
  }
}
