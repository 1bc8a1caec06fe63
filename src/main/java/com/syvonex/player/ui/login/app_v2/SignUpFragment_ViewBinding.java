/*
 * Connects SignUpFragment's annotated fields and click handler to its inflated layout in the
 * manner of Butter Knife. The constructor looks up each required view by id, casts it and stores
 * it in the fragment's field. For the Facebook button, country input and sign-up button, it
 * attaches a DebouncingOnClickListener that forwards the clicked view to onViewClicked. unbind
 * reverses all of this, and only once.
 */
package com.syvonex.player.ui.login.app_v2;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import syvonex.socialgoal.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared for any later call.
   */
  private SignUpFragment target;

  /**
   * The three clickable views are kept so unbind can remove their listeners after the fragment
   * fields are cleared.
   */
  private View signUpWithFacebookView;

  private View countryInputView;

  private View signUpButtonView;

  @UiThread
  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from the layout, and the description names the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.sign_up_with_facebook, "field 'signUpWithFacebook' and method 'onViewClicked'");
    target.signUpWithFacebook = Utils.castView(view, R.id.sign_up_with_facebook, "field 'signUpWithFacebook'", Button.class);
    signUpWithFacebookView = view;
    // Clicks pass through the library's debouncing listener before reaching onViewClicked, which
    // then applies the fragment's own SingleClickTracker check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views without click handlers are looked up and cast in one step.
    target.labelOr = Utils.findRequiredViewAsType(source, R.id.label_or, "field 'labelOr'", TextView.class);
    target.nameInput = Utils.findRequiredViewAsType(source, R.id.name_input, "field 'nameInput'", CustomEditText.class);
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", CustomEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", CustomEditText.class);
    target.confirmPasswordInput = Utils.findRequiredViewAsType(source, R.id.confirm_password_input, "field 'confirmPasswordInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.country_input, "field 'countryInput' and method 'onViewClicked'");
    target.countryInput = Utils.castView(view, R.id.country_input, "field 'countryInput'", CustomEditText.class);
    countryInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.termAccepted = Utils.findRequiredViewAsType(source, R.id.term_accepted, "field 'termAccepted'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.sign_up_button, "field 'signUpButton' and method 'onViewClicked'");
    target.signUpButton = Utils.castView(view, R.id.sign_up_button, "field 'signUpButton'", Button.class);
    signUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.termsInfo = Utils.findRequiredViewAsType(source, R.id.terms_info, "field 'termsInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    // A second unbind throws IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signUpWithFacebook = null;
    target.labelOr = null;
    target.nameInput = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.confirmPasswordInput = null;
    target.countryInput = null;
    target.termAccepted = null;
    target.signUpButton = null;
    target.termsInfo = null;

    // Removing the listeners drops the anonymous classes that hold the fragment as target.
    signUpWithFacebookView.setOnClickListener(null);
    signUpWithFacebookView = null;
    countryInputView.setOnClickListener(null);
    countryInputView = null;
    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
  }
}
