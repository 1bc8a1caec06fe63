/*
 * Connects an EmptyLayoutHolder to its views: the constructor looks up five views by id under
 * source and stores them in the holder's fields, and unbind clears them again.
 * findRequiredViewAsType throws if a view is missing or has another type, naming the field in the
 * message. unbind may run once; a second call throws because target is nulled first.
 */
package com.syvonex.player.view;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public final class DefaultEmptyView$EmptyLayoutHolder_ViewBinding implements Unbinder {
  private DefaultEmptyView.EmptyLayoutHolder target;

  public DefaultEmptyView$EmptyLayoutHolder_ViewBinding(DefaultEmptyView.EmptyLayoutHolder target,
      View source) {
    this.target = target;

    target.emptyViewLabel = Utils.findRequiredViewAsType(source, R.id.empty_view_label, "field 'emptyViewLabel'", TextView.class);
    target.emptyViewImage = Utils.findRequiredViewAsType(source, R.id.empty_view_image, "field 'emptyViewImage'", ImageView.class);
    target.emptyViewAction = Utils.findRequiredViewAsType(source, R.id.empty_view_action, "field 'emptyViewAction'", TextView.class);
    target.emptyViewRoot = Utils.findRequiredViewAsType(source, R.id.empty_view_root, "field 'emptyViewRoot'", FrameLayout.class);
    target.rootCardView = Utils.findRequiredViewAsType(source, R.id.root_card_view, "field 'rootCardView'", CardView.class);
  }

  @Override
  public void unbind() {
    DefaultEmptyView.EmptyLayoutHolder target = this.target;
    // Target is cleared before the fields, so a repeated unbind fails at once instead of clearing
    // a holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyViewLabel = null;
    target.emptyViewImage = null;
    target.emptyViewAction = null;
    target.emptyViewRoot = null;
    target.rootCardView = null;
  }
}
