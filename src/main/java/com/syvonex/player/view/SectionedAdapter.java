package com.syvonex.player.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of adapters whose rows fall into sections and that show an empty view, given by their
 * screen, when they have no rows. Subclasses set its visibility from their item count.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private View emptyView;

    /**
     * The view shown while the adapter has no rows; null for none.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Does nothing while no empty view is set.
     */
    protected void setEmptyViewVisibility(int visibility) {
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
    }
}
