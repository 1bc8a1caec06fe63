/*
 * Looks up six views of HighlightScreenView by id and writes them straight into its fields.
 * unbind() writes null back into the same six fields. No listeners are attached, so this object
 * holds no views of its own.
 */
package com.syvonex.player.ui.event;

import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Fills HighlightScreenView's views from layout_clips_from_tags.
 */
public class HighlightScreenView_ViewBinding implements Unbinder {
  private HighlightScreenView target;

  /**
   * With one argument, the view searches itself, so its children must already be inflated when
   * this runs.
   */
  public HighlightScreenView_ViewBinding(HighlightScreenView target) {
    this(target, target);
  }

  public HighlightScreenView_ViewBinding(HighlightScreenView target, View source) {
    this.target = target;

    // Each lookup throws on a missing id or wrong type, so construction either sets every field or
    // fails.
    target.highlightSettingsView = Utils.findRequiredViewAsType(source, R.id.highlight_settings_view, "field 'highlightSettingsView'", HighlightSettingsLayout.class);
    target.leftGuideline = Utils.findRequiredViewAsType(source, R.id.left_guideline, "field 'leftGuideline'", Guideline.class);
    target.rightGuideline = Utils.findRequiredViewAsType(source, R.id.right_guideline, "field 'rightGuideline'", Guideline.class);
    target.backButtonImage = Utils.findRequiredViewAsType(source, R.id.back_button_image, "field 'backButtonImage'", ImageView.class);
    target.createButton = Utils.findRequiredViewAsType(source, R.id.create_button, "field 'createButton'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    HighlightScreenView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field first makes a second unbind() fail at the check above.
    this.target = null;

    target.highlightSettingsView = null;
    target.leftGuideline = null;
    target.rightGuideline = null;
    target.backButtonImage = null;
    target.createButton = null;
    target.titleText = null;
  }
}
