/*
 * Butter Knife view binding for CreateEventActivity: the constructor fills the root layout,
 * toolbar and pager fields from the given view tree and routes clicks on the three step buttons to
 * onStepClick, and unbind undoes both.
 */
package com.syvonex.player.ui.createEvent;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.createEvent.custom.NonSwipeAbleViewPager;

import syvonex.socialgoal.R;

public class CreateEventActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as already released.
   */
  private CreateEventActivity target;

  /**
   * Each step button is kept so that unbind can detach its click listener.
   */
  private View viewStepType;

  private View viewStepSport;

  private View viewStepDetails;

  public CreateEventActivity_ViewBinding(final CreateEventActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has another type, so the layout must
    // contain all these views.
    target.rootConstraintLayout = Utils.findRequiredViewAsType(source, R.id.activity_create_event, "field 'rootConstraintLayout'", ConstraintLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", NonSwipeAbleViewPager.class);
    view = Utils.findRequiredView(source, R.id.step_button_type, "method 'onStepClick'");
    viewStepType = view;
    // DebouncingOnClickListener drops clicks that arrive before the click just handled has
    // finished, so a quick double tap moves the wizard once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the clicked view to ImageView to match the parameter of onStepClick.
        target.onStepClick(Utils.castParam(clicked, "doClick", 0, "onStepClick", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.step_button_sport, "method 'onStepClick'");
    viewStepSport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStepClick(Utils.castParam(clicked, "doClick", 0, "onStepClick", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.step_button_details, "method 'onStepClick'");
    viewStepDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStepClick(Utils.castParam(clicked, "doClick", 0, "onStepClick", 0, ImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    CreateEventActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootConstraintLayout = null;
    target.toolbar = null;
    target.viewPager = null;

    viewStepType.setOnClickListener(null);
    viewStepType = null;
    viewStepSport.setOnClickListener(null);
    viewStepSport = null;
    viewStepDetails.setOnClickListener(null);
    viewStepDetails = null;
  }
}
