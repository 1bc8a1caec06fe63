/*
 * Binds the start activity's views: the constructor looks up four required views in the source by
 * id and stores them in the activity's fields, then routes logo clicks to logoClicked. unbind
 * nulls those fields and the click listener, and a second call throws.
 */
package com.syvonex.player.ui.login.app_v2;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class BaseStartActivity_ViewBinding implements Unbinder {
    private BaseStartActivity target;
    private View logoImageView;

    public BaseStartActivity_ViewBinding(BaseStartActivity target,View source) {
            this.target = target;
            target.fragmentPlaceholder = Utils.findRequiredViewAsType(source, R.id.fragment_placeholder, "field 'fragmentPlaceholder'", FrameLayout.class);
            target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
            target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
            target.activityStart = Utils.findRequiredViewAsType(source, R.id.activity_start, "field 'activityStart'", ConstraintLayout.class);
            View view;
            view = Utils.findRequiredView(source, R.id.logo_image, "method 'logoClicked'");
            logoImageView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
            target.logoClicked();
            }
            });
            }

    @Override
    public void unbind() {
            BaseStartActivity target = this.target;
            // The target is cleared on the first call, so unbinding twice throws instead of
            // silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;
            target.fragmentPlaceholder = null;
            target.toolbar = null;
            target.appBarLayout = null;
            target.activityStart = null;
            // Removing the listener stops later logo clicks from calling back into the unbound
            // activity.
            logoImageView.setOnClickListener(null);
            logoImageView = null;
            }
            }
