/*
 * Fills PreRollPlayer's view fields from a source view, and sends clicks on the min/max button to
 * onConfigurationChange through a debouncing listener; unbind() clears the fields and detaches
 * that listener.
 */
package com.syvonex.player.ui.event.pre_roll;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.event.CustomProgressBar;

import syvonex.socialgoal.R;

public class PreRollPlayer_ViewBinding implements Unbinder {
  private PreRollPlayer target;

  private View viewPreRollMinMax;

  /**
   * Each lookup is required, so a missing id or wrong view type throws, with the quoted field
   * description in the message.
   */
  public PreRollPlayer_ViewBinding(final PreRollPlayer target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.pre_roll_min_max, "field 'preRollFullscreen' and method 'onConfigurationChange'");
    target.preRollFullscreen = Utils.castView(view, R.id.pre_roll_min_max, "field 'preRollFullscreen'", ImageView.class);
    // Kept so that unbind can remove the click listener from this view.
    viewPreRollMinMax = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfigurationChange();
      }
    });
    target.preRollProgressBar = Utils.findRequiredViewAsType(source, R.id.pre_roll_progressBar, "field 'preRollProgressBar'", CustomProgressBar.class);
    target.preRollLogoLayout = Utils.findRequiredViewAsType(source, R.id.pre_roll_logo_layout, "field 'preRollLogoLayout'", LinearLayout.class);
    target.preRollPlaybackControl = Utils.findRequiredViewAsType(source, R.id.pre_roll_playback_control, "field 'preRollPlaybackControl'", RelativeLayout.class);
    target.preRollLayoutLabels = Utils.findRequiredViewAsType(source, R.id.pre_roll_layout_labels, "field 'preRollLayoutLabels'", RelativeLayout.class);
    target.preRollVideoName = Utils.findRequiredViewAsType(source, R.id.pre_roll_name, "field 'preRollVideoName'", TextView.class);
  }

  @Override
  public void unbind() {
    PreRollPlayer target = this.target;
    // A second unbind fails here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preRollFullscreen = null;
    target.preRollProgressBar = null;
    target.preRollLogoLayout = null;
    target.preRollPlaybackControl = null;
    target.preRollLayoutLabels = null;
    target.preRollVideoName = null;

    // Detaching the listener stops later clicks from reaching the released target.
    viewPreRollMinMax.setOnClickListener(null);
    viewPreRollMinMax = null;
  }
}
