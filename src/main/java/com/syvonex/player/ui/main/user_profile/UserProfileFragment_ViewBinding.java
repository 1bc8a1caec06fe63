/*
 * Binds UserProfileFragment's views from an inflated layout: progressBar uses an optional lookup,
 * so it can stay null when the layout lacks that id, while viewPager is required. unbind clears
 * both fields and drops the stored fragment, so a second call throws IllegalStateException.
 */
package com.syvonex.player.ui.main.user_profile;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class UserProfileFragment_ViewBinding implements Unbinder {
    private UserProfileFragment fragment;

    public UserProfileFragment_ViewBinding(UserProfileFragment fragment, View source) {
        this.fragment = fragment;
        fragment.progressBar = Utils.findOptionalViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
        fragment.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        UserProfileFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.fragment = null;
            fragment.progressBar = null;
            fragment.viewPager = null;
        }
    }
}
