/*
 * Wires EnterNewPasswordFragment's two password fields and its change-password button from the
 * inflated view, and routes button clicks through a debouncing listener to onViewClicked. unbind
 * nulls the fields and detaches the listener.
 */
package com.syvonex.player.ui.login.app_v2;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import syvonex.socialgoal.R;

public class EnterNewPasswordFragment_ViewBinding implements Unbinder {
  private EnterNewPasswordFragment target;

  private View viewChangePassword;

  public EnterNewPasswordFragment_ViewBinding(final EnterNewPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", CustomEditText.class);
    target.confirmPasswordInput = Utils.findRequiredViewAsType(source, R.id.confirm_password_input, "field 'confirmPasswordInput'", CustomEditText.class);
    // The button view is kept in viewChangePassword so that unbind can remove its click listener
    // later.
    view = Utils.findRequiredView(source, R.id.change_password, "field 'changePassword' and method 'onViewClicked'");
    target.changePassword = Utils.castView(view, R.id.change_password, "field 'changePassword'", Button.class);
    viewChangePassword = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EnterNewPasswordFragment target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordInput = null;
    target.confirmPasswordInput = null;
    target.changePassword = null;

    // Detaching the listener stops the button from calling back into the fragment after unbinding.
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
  }
}
