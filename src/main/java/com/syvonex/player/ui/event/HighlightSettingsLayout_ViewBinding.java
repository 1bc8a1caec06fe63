/*
 * Populates HighlightSettingsLayout's fields from views found by id under a source view, and
 * unbind() nulls each field it set. No listeners are attached. The constructor used decides where
 * the search happens: the layout itself or a separate source view.
 */
package com.syvonex.player.ui.event;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Fills HighlightSettingsLayout's views from layout_highlight_settings.
 */
public class HighlightSettingsLayout_ViewBinding implements Unbinder {
  private HighlightSettingsLayout target;

  public HighlightSettingsLayout_ViewBinding(HighlightSettingsLayout target) {
    // Searches the layout itself, so it must run after the children are inflated into it. Called
    // earlier, the first lookup throws.
    this(target, target);
  }

  public HighlightSettingsLayout_ViewBinding(HighlightSettingsLayout target, View source) {
    this.target = target;

    // The view with this id must be a CustomEditText. A view of any other class fails the type
    // check here.
    target.nameInput = Utils.findRequiredViewAsType(source, R.id.name_input, "field 'nameInput'", CustomEditText.class);
    target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.name_input_layout, "field 'nameInputLayout'", TextInputLayout.class);
    target.nameInputImage = Utils.findRequiredViewAsType(source, R.id.name_input_image, "field 'nameInputImage'", ImageView.class);
    target.switchGraphics = Utils.findRequiredViewAsType(source, R.id.switch_graphics, "field 'switchGraphics'", Switch.class);
    target.graphicImage = Utils.findRequiredViewAsType(source, R.id.graphic_image, "field 'graphicImage'", ImageView.class);
    target.switchSound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field 'switchSound'", Switch.class);
    target.soundImage = Utils.findRequiredViewAsType(source, R.id.sound_image, "field 'soundImage'", ImageView.class);
    target.tipTextMessage = Utils.findRequiredViewAsType(source, R.id.tip_text_message, "field 'tipTextMessage'", TextView.class);
    target.tipImage = Utils.findRequiredViewAsType(source, R.id.tip_image, "field 'tipImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    HighlightSettingsLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any further unbind() call throws at the check above rather
    // than clearing again.
    this.target = null;

    target.nameInput = null;
    target.nameInputLayout = null;
    target.nameInputImage = null;
    target.switchGraphics = null;
    target.graphicImage = null;
    target.switchSound = null;
    target.soundImage = null;
    target.tipTextMessage = null;
    target.tipImage = null;
  }
}
