/*
 * A LinearLayoutManager that always turns on predictive item animations and calls one optional
 * listener after each completed layout pass.
 */
package com.syvonex.player.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A linear layout manager that supports predictive item animations
 * and notifies a listener when a layout is completed.
 */
public class PredictableLinearLayoutManager extends LinearLayoutManager {

    /**
     * Holds at most one listener; setting another replaces it, and null turns the callback off.
     */
    private OnLayoutCompletedListener layoutCompletedListener;

    public PredictableLinearLayoutManager(Context context) {
        super(context);
    }

    public PredictableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PredictableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        // Called after the base has finished its own bookkeeping for the pass.
        if (layoutCompletedListener != null)
            layoutCompletedListener.onLayoutDone();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returns true unconditionally, overriding the base's conditions, so RecyclerView runs its
        // pre-layout pass for item animations.
        return true;
    }

    public interface OnLayoutCompletedListener {
        void onLayoutDone();
    }

    public void setLayoutCompletedListener(final OnLayoutCompletedListener layoutCompletedListener) {
        this.layoutCompletedListener = layoutCompletedListener;
    }
}
