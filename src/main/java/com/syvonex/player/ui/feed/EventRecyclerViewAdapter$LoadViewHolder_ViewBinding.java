/*
 * Binds the load-more row's text, progress bar and frame to a LoadViewHolder by resource id and
 * clears them in unbind, which throws if called a second time. Of these fields, the adapter's
 * bindLoad touches only the progress bar.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class EventRecyclerViewAdapter$LoadViewHolder_ViewBinding implements Unbinder {
  private EventRecyclerViewAdapter.LoadViewHolder target;

  public EventRecyclerViewAdapter$LoadViewHolder_ViewBinding(
      EventRecyclerViewAdapter.LoadViewHolder target, View source) {
    this.target = target;

    target.loadMore = Utils.findRequiredViewAsType(source, R.id.loadMore, "field 'loadMore'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // The frame field is bound to R.id.main_layout, so the field name and the id differ; the
    // load-more layout must supply main_layout.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    EventRecyclerViewAdapter.LoadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadMore = null;
    target.progress = null;
    target.frameLayout = null;
  }
}
