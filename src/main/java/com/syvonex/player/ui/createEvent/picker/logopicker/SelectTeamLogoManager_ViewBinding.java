/*
 * Finds four buttons on the logo start screen and routes each to its own handler on
 * SelectTeamLogoManager. Each view is stored so its listener can be detached later. All binding
 * happens once, in the constructor. unbind() detaches every listener and drops both the views and
 * the target, so afterwards none of the views keeps the manager reachable through a listener.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Attaches the logo start screen's four button handlers (gallery, camera, create, cancel).
 * unbind() removes them, and each instance can be unbound only once.
 */
public final class SelectTeamLogoManager_ViewBinding implements Unbinder {
  private SelectTeamLogoManager target;

  private View galleryView;

  private View takePhotoView;

  private View doneView;

  private View cancelView;

  public SelectTeamLogoManager_ViewBinding(final SelectTeamLogoManager target, View source) {
    // Serves only as the bound/unbound flag. The listeners capture the final constructor
    // parameter, so nulling this field does not stop them.
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.select_logo_from_gallery, "method 'selectFromGallery'");
    galleryView = view;
    // A DebouncingOnClickListener ignores a repeat click that arrives right after one it has just
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectFromGallery();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_logo_take_photo, "method 'takePhoto'");
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_logo_done, "method 'createLogo'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createLogo();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_logo_cancel, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    galleryView.setOnClickListener(null);
    galleryView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    doneView.setOnClickListener(null);
    doneView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
