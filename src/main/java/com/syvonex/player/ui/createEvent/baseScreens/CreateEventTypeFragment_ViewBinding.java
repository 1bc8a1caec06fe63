/*
 * Binds the fragment's holder layout, found by id in the root view and accepted as any ViewGroup,
 * and clears it on unbind, which may run only once.
 */
package com.syvonex.player.ui.createEvent.baseScreens;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public final class CreateEventTypeFragment_ViewBinding implements Unbinder {
  private CreateEventTypeFragment target;

  public CreateEventTypeFragment_ViewBinding(CreateEventTypeFragment target, View source) {
    this.target = target;

    target.holderLayout = Utils.findRequiredViewAsType(source, R.id.holder, "field 'holderLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CreateEventTypeFragment target = this.target;
    // Reached on a repeated unbind, because the first call sets target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holderLayout = null;
  }
}
