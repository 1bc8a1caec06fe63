/*
 * Connects the crop screen's three clickable views to two handler methods on CropperImageManager
 * and keeps each view so unbind() can detach it. The source view passed to the constructor must
 * contain all three ids. If one is missing, the lookup throws and no later listener is set.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Attaches the crop screen's handlers: crop, and cancel (its button and its text share one
 * handler). unbind() removes them, and each instance can be unbound only once.
 */
public final class CropperImageManager_ViewBinding implements Unbinder {
  private CropperImageManager target;

  private View cropView;

  private View cancelButtonView;

  private View cancelTextView;

  public CropperImageManager_ViewBinding(final CropperImageManager target, View source) {
    // This field only marks the binding as live. The listeners capture the constructor parameter,
    // so it is removing the listeners in unbind() that stops the calls.
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.crop_image_crop, "method 'onCropImageClicked'");
    cropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropImageClicked();
      }
    });
    // The description string names the handler, so a missing view reports which binding failed.
    view = Utils.findRequiredView(source, R.id.crop_image_cancel, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    // Routing this view to the same handler makes both cancel controls behave identically.
    view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onCancelClicked'");
    cancelTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cropView.setOnClickListener(null);
    cropView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    cancelTextView.setOnClickListener(null);
    cancelTextView = null;
  }
}
