/*
 * Fills TeamLogoGeneratorManager's label, recycler and button fields from the given source view
 * and sends the two buttons' clicks to onPositiveClick and onNegativeClick. Each button is found
 * once and used twice: cast to Button for the target's field, and kept here so its listener can be
 * removed. unbind() clears the target's four fields and detaches both listeners.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Binds the logo generator's views inside its layout and attaches the two button handlers.
 * unbind() undoes both, and each instance can be unbound only once.
 */
public final class TeamLogoGeneratorManager_ViewBinding implements Unbinder {
  private TeamLogoGeneratorManager target;

  private View positiveButtonView;

  private View negativeButtonView;

  public TeamLogoGeneratorManager_ViewBinding(final TeamLogoGeneratorManager target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class. A
    // layout mismatch therefore fails here instead of surfacing later as a null or a bad cast.
    target.logoGeneratorLabel = Utils.findRequiredViewAsType(source, R.id.team_logo_generator_label, "field 'logoGeneratorLabel'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.icons_recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.logo_generator_positive_button, "field 'positiveButton' and method 'onPositiveClick'");
    // castView type-checks the view already found rather than looking it up again.
    target.positiveButton = Utils.castView(view, R.id.logo_generator_positive_button, "field 'positiveButton'", Button.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPositiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo_generator_negative_button, "field 'negativeButton' and method 'onNegativeClick'");
    target.negativeButton = Utils.castView(view, R.id.logo_generator_negative_button, "field 'negativeButton'", Button.class);
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNegativeClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the target at hand for clearing its fields after the field itself is
    // nulled.
    TeamLogoGeneratorManager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoGeneratorLabel = null;
    target.recyclerView = null;
    target.positiveButton = null;
    target.negativeButton = null;

    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
  }
}
