/*
 * Binds LoginEmailFragment's views from its inflated layout: the Facebook button, the "or" label,
 * the email and password fields, the login button, the reset link, the scroll view, the logo and a
 * text view. The three clickable views share one handler, onViewClicked, each through its own
 * debouncing listener that passes in the clicked view. unbind nulls every bound field, detaches
 * the three listeners and throws if it is called a second time.
 */
package com.syvonex.player.ui.login.app_v2;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import syvonex.socialgoal.R;

public class LoginEmailFragment_ViewBinding implements Unbinder {
  private LoginEmailFragment target;

  /**
   * These three view fields exist only so that unbind can detach the click listeners from the same
   * views.
   */
  private View viewSignUpWithFacebook;
  private View viewLoginButton;
  private View viewResetPassword;

  public LoginEmailFragment_ViewBinding(final LoginEmailFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sign_up_with_facebook, "field 'signUpWithFacebook' and method 'onViewClicked'");
    target.signUpWithFacebook = Utils.castView(view, R.id.sign_up_with_facebook, "field 'signUpWithFacebook'", Button.class);
    viewSignUpWithFacebook = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view so onViewClicked can tell the three buttons apart by their id.
        target.onViewClicked(v);
      }
    });
    target.labelOr = Utils.findRequiredViewAsType(source, R.id.label_or, "field 'labelOr'", TextView.class);
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", CustomEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onViewClicked'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    viewLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_password, "field 'resetPasswordButton' and method 'onViewClicked'");
    target.resetPasswordButton = Utils.castView(view, R.id.reset_password, "field 'resetPasswordButton'", TextView.class);
    viewResetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", ScrollView.class);
    // Bound as a plain View with no cast, matching the fragment's View field; the fragment only
    // sets its visibility and measures it.
    target.poweredBy = Utils.findRequiredView(source, R.id.powered_by_logo, "field 'poweredBy'");
    // Looked up by the support library's text id rather than an id from the app's own R class.
    target.text = Utils.findRequiredViewAsType(source, android.support.v4.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginEmailFragment target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signUpWithFacebook = null;
    target.labelOr = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.loginButton = null;
    target.resetPasswordButton = null;
    target.rootScrollView = null;
    target.poweredBy = null;
    target.text = null;

    // Each listener is removed so the views no longer call back into the fragment after unbinding.
    viewSignUpWithFacebook.setOnClickListener(null);
    viewSignUpWithFacebook = null;
    viewLoginButton.setOnClickListener(null);
    viewLoginButton = null;
    viewResetPassword.setOnClickListener(null);
    viewResetPassword = null;
  }
}
