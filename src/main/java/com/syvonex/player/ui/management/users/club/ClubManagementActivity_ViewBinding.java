/*
 * Sets the activity's toolbar and content fields from the inflated view tree, and nulls them again
 * on unbind. findRequiredViewAsType throws if a view with the id is missing or has another type.
 * unbind works only once: it clears the target reference first, so a second call throws
 * IllegalStateException.
 */
package com.syvonex.player.ui.management.users.club;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ClubManagementActivity_ViewBinding implements Unbinder {
  private ClubManagementActivity target;

  public ClubManagementActivity_ViewBinding(ClubManagementActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ClubManagementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.content = null;
  }
}
