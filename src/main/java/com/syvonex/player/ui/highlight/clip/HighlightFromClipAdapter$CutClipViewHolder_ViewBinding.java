/*
 * Binds the seven views of a clip-selection card into HighlightFromClipAdapter.CutClipViewHolder
 * with ButterKnife and nulls them again on unbind. The constructor and unbind list the same
 * fields, so adding or removing a view means changing both.
 */
package com.syvonex.player.ui.highlight.clip;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Fills CutClipViewHolder's views from a clip card (layout_highlight_from_clip_selection).
 */
public class HighlightFromClipAdapter$CutClipViewHolder_ViewBinding implements Unbinder {
  private HighlightFromClipAdapter.CutClipViewHolder target;

  public HighlightFromClipAdapter$CutClipViewHolder_ViewBinding(HighlightFromClipAdapter.CutClipViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if its id is missing under source or has the wrong
    // type. emptyView is untyped, and layout accepts any ViewGroup.
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.eventInfoLabel = Utils.findRequiredViewAsType(source, R.id.event_info_label, "field 'eventInfoLabel'", TextView.class);
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'layout'", ViewGroup.class);
    target.positionIndicator = Utils.findRequiredViewAsType(source, R.id.position_indicator, "field 'positionIndicator'", AppCompatTextView.class);
    target.rootCardView = Utils.findRequiredViewAsType(source, R.id.root_card_view, "field 'rootCardView'", CardView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    HighlightFromClipAdapter.CutClipViewHolder target = this.target;
    // Because target is nulled before the fields, a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.eventInfoLabel = null;
    target.eventName = null;
    target.layout = null;
    target.positionIndicator = null;
    target.rootCardView = null;
    target.thumbnail = null;
  }
}
