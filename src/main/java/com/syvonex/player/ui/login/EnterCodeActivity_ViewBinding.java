/*
 * ButterKnife binding for EnterCodeActivity. The constructor looks up four views in source, stores
 * them in the activity's fields, and routes clicks on the enter button and the resend link to
 * enterButton() and sendAgain(). unbind reverses this exactly once, clearing the fields and
 * listeners.
 */
package com.syvonex.player.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import syvonex.socialgoal.R;

public class EnterCodeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that is how a second unbind is detected.
   */
  private EnterCodeActivity target;

  /**
   * Views that carry click listeners are kept here so unbind can remove those listeners.
   */
  private View enterButtonView;

  private View sendAgainView;

  @UiThread
  public EnterCodeActivity_ViewBinding(final EnterCodeActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the id is missing or has the wrong type, so a mismatched
    // layout fails at bind time, not on first use.
    target.textLabel = Utils.findRequiredViewAsType(source, R.id.text_label, "field 'textLabel'", TextView.class);
    target.enterCode = Utils.findRequiredViewAsType(source, R.id.enter_code, "field 'enterCode'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.enter_button, "field 'enterButton' and method 'enterButton'");
    target.enterButton = Utils.castView(view, R.id.enter_button, "field 'enterButton'", Button.class);
    enterButtonView = view;
    // The debouncing listener drops a click that follows too closely on a previous one before
    // calling the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enterButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_again, "field 'sendAgain' and method 'sendAgain'");
    target.sendAgain = Utils.castView(view, R.id.send_again, "field 'sendAgain'", TextView.class);
    sendAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendAgain();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterCodeActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLabel = null;
    target.enterCode = null;
    target.enterButton = null;
    target.sendAgain = null;

    // Listeners are removed so the views no longer hold references to the activity.
    enterButtonView.setOnClickListener(null);
    enterButtonView = null;
    sendAgainView.setOnClickListener(null);
    sendAgainView = null;
  }
}
