/*
 * ButterKnife binding that sets the fragment's view_pager ViewPager in its constructor and clears
 * it in unbind; a second unbind throws because the first one nulls the target.
 */
package com.syvonex.player.ui.search;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class GeneralSearchFragment_ViewBinding implements Unbinder {
  private GeneralSearchFragment target;

  public GeneralSearchFragment_ViewBinding(GeneralSearchFragment target, View source) {
    this.target = target;

    // Throws if the inflated layout has no ViewPager with this id, so viewPager is set whenever
    // binding succeeds.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    GeneralSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
