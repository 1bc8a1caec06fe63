/*
 * Binds the view pager and custom tab layout of a DefaultStartActivity from its inflated view, on
 * top of the bindings the parent binding class sets up, and clears them again on unbind.
 */
package com.syvonex.player.ui.login.app_v2;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.syvonex.player.view.CustomTabLayout;

import syvonex.socialgoal.R;

public class DefaultStartActivity_ViewBinding extends BaseStartActivity_ViewBinding {
  private DefaultStartActivity target;

  public DefaultStartActivity_ViewBinding(DefaultStartActivity target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", CustomTabLayout.class);
  }

  @Override
  public void unbind() {
    DefaultStartActivity target = this.target;
    // A second unbind finds target already null and throws, so the bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;

    super.unbind();
  }
}
