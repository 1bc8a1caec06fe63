/*
 * Finds the single text view of the empty-list row and stores it in the holder; construction fails
 * if the view is missing or has another type. unbind clears the field and the target, and throws
 * if called a second time.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class EmptyUsersAdapter$EmptyViewHolder_ViewBinding implements Unbinder {
  private EmptyUsersAdapter.EmptyViewHolder target;

  public EmptyUsersAdapter$EmptyViewHolder_ViewBinding(EmptyUsersAdapter.EmptyViewHolder target,
      View source) {
    this.target = target;

    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    EmptyUsersAdapter.EmptyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
  }
}
