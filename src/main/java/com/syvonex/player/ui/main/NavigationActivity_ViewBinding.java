/*
 * Binds NavigationActivity's view fields to views found by id under a source view, and wires the
 * root floating action button so that a click calls onCreateEvent. The constructor does every
 * lookup at once. unbind later nulls the same fields and detaches the click listener. It works
 * only once, because the cleared target makes a second call throw IllegalStateException.
 */
package com.syvonex.player.ui.main;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.view.CustomTabLayout;

import syvonex.socialgoal.R;

public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  /**
   * Kept so unbind can remove the click listener from this same button view after the target's
   * field has been cleared.
   */
  private View viewRootFab;

  /**
   * Each required lookup throws an exception naming the field if the id is missing or the view has
   * the wrong type, so the source must hold all six views.
   */
  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    target.rootTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'rootTabLayout'", CustomTabLayout.class);
    // The button is looked up once as a plain View and then cast, because the same view serves
    // both the field and the click binding named in the message string.
    view = Utils.findRequiredView(source, R.id.rootFab, "field 'rooFloatingActionButton' and method 'onCreateEvent'");
    target.rooFloatingActionButton = Utils.castView(view, R.id.rootFab, "field 'rooFloatingActionButton'", FloatingActionButton.class);
    viewRootFab = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a fast
    // double tap does not call onCreateEvent twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCreateEvent();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_view, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayoutRoot, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    // target is copied to a local before the field is nulled, so the fields can still be cleared
    // through it while a second unbind sees null and throws.
    NavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootTabLayout = null;
    target.rooFloatingActionButton = null;
    target.toolbar = null;
    target.bottomNavigationView = null;
    target.appBarLayout = null;
    target.coordinatorLayout = null;

    // Removing the listener drops the anonymous class's captured reference to the activity.
    viewRootFab.setOnClickListener(null);
    viewRootFab = null;
  }
}
