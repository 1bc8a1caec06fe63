/*
 * Attaches a debouncing click listener to the welcome screen's continue button that calls
 * onViewClicked. unbind removes it and works only once.
 */
package com.syvonex.player.ui.login.app_v2;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class WelcomeScreenFragment_ViewBinding implements Unbinder {
  private WelcomeScreenFragment target;

  private View continueButtonView;

  @UiThread
  public WelcomeScreenFragment_ViewBinding(final WelcomeScreenFragment target, View source) {
    this.target = target;

    View view;
    // Only a click handler is bound; the button is not stored in any fragment field.
    view = Utils.findRequiredView(source, R.id.continueButton, "method 'onViewClicked'");
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws, because target was already cleared to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
