/*
 * ButterKnife binding for ResetPasswordActivity. The constructor fills emailInput, resetPassword
 * and activityStart from source and routes clicks on the reset button to resetPassword(). unbind
 * clears those fields and the listener, and throws if it is called a second time.
 */
package com.syvonex.player.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a repeated unbind detectable.
   */
  private ResetPasswordActivity target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View resetPasswordView;

  @UiThread
  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is absent or has the wrong type, so layout mismatches
    // fail during binding.
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.reset_password, "field 'resetPassword' and method 'resetPassword'");
    target.resetPassword = Utils.castView(view, R.id.reset_password, "field 'resetPassword'", Button.class);
    resetPasswordView = view;
    // The debouncing listener filters rapid repeat clicks, and the activity's own tracker adds a
    // second gate.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetPassword();
      }
    });
    target.activityStart = Utils.findRequiredViewAsType(source, R.id.activity_start, "field 'activityStart'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailInput = null;
    target.resetPassword = null;
    target.activityStart = null;

    // Clearing the listener drops the button's reference to the activity.
    resetPasswordView.setOnClickListener(null);
    resetPasswordView = null;
  }
}
