/*
 * Extends the general card binding with the two live-only labels of a LiveViewHolder; the
 * superclass fills the shared fields first and this constructor adds the rest.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class EventRecyclerViewAdapter$LiveViewHolder_ViewBinding extends EventRecyclerViewAdapter$GeneralViewHolder_ViewBinding {
  /**
   * Kept separately because the superclass field is private; both fields point at the same holder
   * until unbind.
   */
  private EventRecyclerViewAdapter.LiveViewHolder target;

  public EventRecyclerViewAdapter$LiveViewHolder_ViewBinding(EventRecyclerViewAdapter.LiveViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.liveEventStartingLabel = Utils.findRequiredViewAsType(source, R.id.event_starting_label, "field 'liveEventStartingLabel'", TextView.class);
    target.liveEventWatchLive = Utils.findRequiredViewAsType(source, R.id.event_watch_live, "field 'liveEventWatchLive'", TextView.class);
  }

  @Override
  public void unbind() {
    EventRecyclerViewAdapter.LiveViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveEventStartingLabel = null;
    target.liveEventWatchLive = null;

    // Runs last so the shared fields are cleared after the live ones, and the superclass performs
    // its own once-only check on its own field.
    super.unbind();
  }
}
