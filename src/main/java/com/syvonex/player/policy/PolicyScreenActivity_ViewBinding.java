/*
 * Connects the decline and accept views of a PolicyScreenActivity to its onViewClicked handler,
 * and disconnects them in unbind. unbind works once: a second call finds target null and throws.
 */
package com.syvonex.player.policy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public final class PolicyScreenActivity_ViewBinding implements Unbinder {
    private PolicyScreenActivity target;

    private View declineView;

    private View acceptView;

    @UiThread
    public PolicyScreenActivity_ViewBinding(final PolicyScreenActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if source has no view with this id, and the description string
        // names the bound method in that error.
        view = Utils.findRequiredView(source, R.id.decline, "method 'onViewClicked'");
        declineView = view;
        // Butterknife's debouncing listener drops a click that arrives before the previous one has
        // been released on the main thread, so a fast double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.accept, "method 'onViewClicked'");
        acceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners stops the views from holding listeners that still reference the
        // activity.
        declineView.setOnClickListener(null);
        declineView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
    }
}
