/*
 * Connects the views of an inflated EditScoreboardDialog layout to the dialog's fields and sends
 * clicks on edit, add_score, ok and later to the dialog's onViewClicked. A missing view or a view
 * of the wrong type makes the constructor throw. unbind clears the fields and detaches the four
 * listeners, and it throws on a second call.
 */
package com.syvonex.player.ui.feed;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import syvonex.socialgoal.R;

public class EditScoreboardDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. unbind sets it to null, so a second unbind fails the guard.
   */
  private EditScoreboardDialog target;

  /**
   * These four copies exist because the dialog's fields are nulled before the listeners are
   * removed in unbind.
   */
  private View viewEdit;

  private View viewAddScore;

  private View viewOk;

  private View viewLater;

  /**
   * The source must contain every id below, including both score inputs typed as CustomEditText.
   * The target parameter is final because each anonymous listener captures it.
   */
  public EditScoreboardDialog_ViewBinding(final EditScoreboardDialog target, View source) {
    this.target = target;

    View view;
    target.headerDivider = Utils.findRequiredView(source, R.id.header_divider, "field 'headerDivider'");
    target.sportTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'sportTypeIcon'", ImageView.class);
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onViewClicked'");
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", ImageView.class);
    viewEdit = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before its posted re-enable
    // runs, which keeps a fast double tap from running onViewClicked twice, for example saving
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four clickable views call the same method, and the dialog tells them apart by the
        // view's id.
        target.onViewClicked(clickedView);
      }
    });
    target.footerDivider = Utils.findRequiredView(source, R.id.footer_divider, "field 'footerDivider'");
    target.firstTeamLogo = Utils.findRequiredViewAsType(source, R.id.first_team_logo, "field 'firstTeamLogo'", ImageView.class);
    target.firstTeamName = Utils.findRequiredViewAsType(source, R.id.first_team_name, "field 'firstTeamName'", TextView.class);
    target.secondTeamLogo = Utils.findRequiredViewAsType(source, R.id.second_team_logo, "field 'secondTeamLogo'", ImageView.class);
    target.secondTeamName = Utils.findRequiredViewAsType(source, R.id.second_team_name, "field 'secondTeamName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_score, "field 'addScore' and method 'onViewClicked'");
    target.addScore = Utils.castView(view, R.id.add_score, "field 'addScore'", AppCompatButton.class);
    viewAddScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onViewClicked'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", AppCompatButton.class);
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.later, "field 'later' and method 'onViewClicked'");
    target.later = Utils.castView(view, R.id.later, "field 'later'", AppCompatButton.class);
    viewLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    // The score inputs must really be CustomEditText in the layout, because the dialog's highlight
    // logic only acts on that type.
    target.firstTeamScore = Utils.findRequiredViewAsType(source, R.id.first_team_score, "field 'firstTeamScore'", CustomEditText.class);
    target.secondTeamScore = Utils.findRequiredViewAsType(source, R.id.second_team_score, "field 'secondTeamScore'", CustomEditText.class);
  }

  @Override
  public void unbind() {
    EditScoreboardDialog target = this.target;
    // Throws if the bindings were already cleared, so unbind must be called at most once per
    // binding. The dialog's onDestroyView keeps to this by setting its unbinder to null after use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerDivider = null;
    target.sportTypeIcon = null;
    target.eventName = null;
    target.edit = null;
    target.footerDivider = null;
    target.firstTeamLogo = null;
    target.firstTeamName = null;
    target.secondTeamLogo = null;
    target.secondTeamName = null;
    target.addScore = null;
    target.ok = null;
    target.later = null;
    target.textView4 = null;
    target.firstTeamScore = null;
    target.secondTeamScore = null;

    // Each listener is removed so the view no longer holds the anonymous listener, which captured
    // the dialog.
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewAddScore.setOnClickListener(null);
    viewAddScore = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
    viewLater.setOnClickListener(null);
    viewLater = null;
  }
}
