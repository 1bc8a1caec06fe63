/*
 * Binds FeedFragment.viewPager to the R.id.view_pager view, failing if the view is missing or of
 * another type, and sets the field back to null on unbind. A second unbind throws because the
 * target is already cleared.
 */
package com.syvonex.player.ui.feed;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class FeedFragment_ViewBinding implements Unbinder {
  private FeedFragment target;

  public FeedFragment_ViewBinding(FeedFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
