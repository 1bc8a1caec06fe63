/*
 * Connects the four annotated SearchActivity view fields to views inside the given source view
 * when constructed, and clears them on unbind; ButterKnife.bind returns it as the activity's
 * Unbinder.
 */
package com.syvonex.player.ui.search;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.view.CustomTabLayout;

import syvonex.socialgoal.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from the layout or the view has another
    // type, so a layout that drops one of these ids fails at bind time.
    target.rootTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'rootTabLayout'", CustomTabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayoutRoot, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootTabLayout = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.coordinatorLayout = null;
  }
}
