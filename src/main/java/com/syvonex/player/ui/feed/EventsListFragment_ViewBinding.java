/*
 * Extends the base feed-list binding to connect an EventsListFragment's list, swipe-refresh
 * container, empty view and powered-by image. It adds no click listeners.
 */
package com.syvonex.player.ui.feed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.syvonex.player.view.DefaultEmptyView;

import syvonex.socialgoal.R;

public class EventsListFragment_ViewBinding extends BaseFeedListFragment_ViewBinding {
  private EventsListFragment target;

  public EventsListFragment_ViewBinding(EventsListFragment target, View source) {
    // The superclass binds its own fields first, and the lookups below then fill this subclass's
    // fields from the same source.
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.main_empty_layout, "field 'emptyLayout'", DefaultEmptyView.class);
    target.poweredBy = Utils.findRequiredViewAsType(source, R.id.powered_by, "field 'poweredBy'", ImageView.class);
  }

  @Override
  public void unbind() {
    EventsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This subclass keeps its own target, so a second unbind fails here before the base binding is
    // reached.
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptyLayout = null;
    target.poweredBy = null;

    // Base fields are cleared last, after this subclass's fields.
    super.unbind();
  }
}
