/*
 * Connects the views of an inflated EditEventDialog layout to the dialog's fields and sends clicks
 * on seven of them to the dialog's onViewClicked. The constructor looks up every id in the source
 * view and fails at once if a view is missing or has the wrong type. unbind reverses this by
 * clearing the dialog's fields and then detaching the listeners through the binding's own copies
 * of the clickable views. A binding can be unbound only once; a second call throws.
 */
package com.syvonex.player.ui.feed;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class EditEventDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. unbind sets it to null, and that null is how a repeated unbind call is
   * detected.
   */
  private EditEventDialog target;

  /**
   * The binding keeps its own references to the clickable views because unbind nulls the dialog's
   * fields first and still needs these views afterwards to remove their listeners.
   */
  private View viewEdit;

  private View viewRemove;

  private View viewAdd;

  private View viewOk;

  private View viewEndNow;

  private View viewYesAction;

  private View viewCancelAction;

  /**
   * The source must be a view whose subtree holds every id below. The target parameter is final so
   * the anonymous listeners can capture it. A layout that lacks any of these ids fails here,
   * during construction, and not later on first use.
   */
  public EditEventDialog_ViewBinding(final EditEventDialog target, View source) {
    this.target = target;

    View view;
    target.headerDivider = Utils.findRequiredView(source, R.id.header_divider, "field 'headerDivider'");
    target.sportTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'sportTypeIcon'", ImageView.class);
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    // The description names both the field and the click method. It appears only in the exception
    // message when the view is missing.
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onViewClicked'");
    // castView checks the view found above against the field's declared type, here ImageView, so
    // the lookup and the type check happen separately for clickable views.
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", ImageView.class);
    viewEdit = view;
    // ButterKnife's debouncing listener shares one enabled flag across all its instances. After a
    // click on any debounced view, further clicks are dropped until the posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All seven clickable views call the same method, so the dialog must tell them apart by
        // the clicked view's id.
        target.onViewClicked(clickedView);
      }
    });
    target.footerDivider = Utils.findRequiredView(source, R.id.footer_divider, "field 'footerDivider'");
    view = Utils.findRequiredView(source, R.id.remove, "field 'remove' and method 'onViewClicked'");
    target.remove = Utils.castView(view, R.id.remove, "field 'remove'", FloatingActionButton.class);
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'onViewClicked'");
    target.add = Utils.castView(view, R.id.add, "field 'add'", FloatingActionButton.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.textView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'textView3'", TextView.class);
    target.removeLabel = Utils.findRequiredViewAsType(source, R.id.remove_label, "field 'removeLabel'", TextView.class);
    target.addLabel = Utils.findRequiredViewAsType(source, R.id.add_label, "field 'addLabel'", TextView.class);
    target.timeRemainingValue = Utils.findRequiredViewAsType(source, R.id.timeRemainingValue, "field 'timeRemainingValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onViewClicked'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", AppCompatButton.class);
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_now, "field 'endNow' and method 'onViewClicked'");
    target.endNow = Utils.castView(view, R.id.end_now, "field 'endNow'", AppCompatButton.class);
    viewEndNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_edit_event_content, "field 'mainContent'", ConstraintLayout.class);
    target.secondaryFooterDivider = Utils.findRequiredView(source, R.id.secondary_footer_divider, "field 'secondaryFooterDivider'");
    view = Utils.findRequiredView(source, R.id.yes_action, "field 'yesAction' and method 'onViewClicked'");
    target.yesAction = Utils.castView(view, R.id.yes_action, "field 'yesAction'", AppCompatButton.class);
    viewYesAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // This id comes from the support library's R class, not the app's R, so the layout must use
    // that library id for this button.
    view = Utils.findRequiredView(source, android.support.v4.R.id.cancel_action, "field 'cancelAction' and method 'onViewClicked'");
    target.cancelAction = Utils.castView(view, android.support.v4.R.id.cancel_action, "field 'cancelAction'", AppCompatButton.class);
    viewCancelAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.secondaryContent = Utils.findRequiredViewAsType(source, R.id.secondary_content, "field 'secondaryContent'", ConstraintLayout.class);
  }

  /**
   * The order matters: check the guard first, then drop the target, then null the fields, then
   * detach the listeners.
   */
  @Override
  public void unbind() {
    EditEventDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest makes any later call fail the guard above, even if this call
    // stops partway.
    this.target = null;

    target.headerDivider = null;
    target.sportTypeIcon = null;
    target.eventName = null;
    target.edit = null;
    target.footerDivider = null;
    target.remove = null;
    target.add = null;
    target.textView3 = null;
    target.removeLabel = null;
    target.addLabel = null;
    target.timeRemainingValue = null;
    target.ok = null;
    target.endNow = null;
    target.mainContent = null;
    target.secondaryFooterDivider = null;
    target.yesAction = null;
    target.cancelAction = null;
    target.secondaryContent = null;

    // Removing each listener ends the view's reference to the anonymous listener, which captured
    // the dialog as target.
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
    viewEndNow.setOnClickListener(null);
    viewEndNow = null;
    viewYesAction.setOnClickListener(null);
    viewYesAction = null;
    viewCancelAction.setOnClickListener(null);
    viewCancelAction = null;
  }
}
