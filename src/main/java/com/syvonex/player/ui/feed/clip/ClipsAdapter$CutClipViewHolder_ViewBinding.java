/*
 * Binds the seventeen views of a feed clip card into a ClipsAdapter.CutClipViewHolder with
 * ButterKnife helpers, and clears them again. The constructor looks up each view under the given
 * source root and stores it directly in the holder's fields. unbind drops the holder and sets
 * those same fields to null. The two lists must be kept in step: a field bound in the constructor
 * but not nulled in unbind still points at its view after unbinding.
 */
package com.syvonex.player.ui.feed.clip;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

/**
 * Fills CutClipViewHolder's fields from a clip card (feed_layout_clips_event_card).
 */
public class ClipsAdapter$CutClipViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is null once unbind has run, which is how a second unbind is detected.
   */
  private ClipsAdapter.CutClipViewHolder target;

  /**
   * Every lookup is required. If an id is missing under source, or the view has the wrong type,
   * the helper throws IllegalStateException naming the field from the description string. A layout
   * change that drops or retypes one of these ids therefore fails as soon as the card is bound.
   */
  public ClipsAdapter$CutClipViewHolder_ViewBinding(ClipsAdapter.CutClipViewHolder target, View source) {
    this.target = target;

    target.topConstraintLayout = Utils.findRequiredViewAsType(source, R.id.top_constraint, "field 'topConstraintLayout'", ConstraintLayout.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.emptyThumbnail = Utils.findRequiredViewAsType(source, R.id.empty_thumbnail, "field 'emptyThumbnail'", ImageView.class);
    target.moreOptionIcon = Utils.findRequiredViewAsType(source, R.id.more_option_icon, "field 'moreOptionIcon'", ImageView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    target.eventInfoLabel = Utils.findRequiredViewAsType(source, R.id.event_info_label, "field 'eventInfoLabel'", TextView.class);
    target.eventType = Utils.findRequiredViewAsType(source, R.id.event_type, "field 'eventType'", TextView.class);
    target.rootCardView = Utils.findRequiredViewAsType(source, R.id.root_card_view, "field 'rootCardView'", CardView.class);
    // progress, progressLayout and play are found without a type, so any View in the layout fits
    // them.
    target.progress = Utils.findRequiredView(source, R.id.progress_clip_wrapper, "field 'progress'");
    target.progressLayout = Utils.findRequiredView(source, R.id.clip_progress_layout, "field 'progressLayout'");
    target.progressLabel = Utils.findRequiredViewAsType(source, R.id.progress_label, "field 'progressLabel'", TextView.class);
    target.play = Utils.findRequiredView(source, R.id.play_icon, "field 'play'");
    target.downloadIndicator = Utils.findRequiredViewAsType(source, R.id.vod_downloaded_event, "field 'downloadIndicator'", ImageView.class);
    target.downloadingIcon = Utils.findRequiredViewAsType(source, R.id.vod_downloading_event, "field 'downloadingIcon'", ImageView.class);
    target.downloadedSize = Utils.findRequiredViewAsType(source, R.id.downloaded_size, "field 'downloadedSize'", TextView.class);
    target.publishHighlightIndicator = Utils.findRequiredViewAsType(source, R.id.published_highlight_indicator, "field 'publishHighlightIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Because this.target is nulled before the fields, a repeated unbind throws at once instead of
    // touching the holder again.
    ClipsAdapter.CutClipViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topConstraintLayout = null;
    target.thumbnail = null;
    target.emptyThumbnail = null;
    target.moreOptionIcon = null;
    target.share = null;
    target.eventName = null;
    target.eventInfoLabel = null;
    target.eventType = null;
    target.rootCardView = null;
    target.progress = null;
    target.progressLayout = null;
    target.progressLabel = null;
    target.play = null;
    target.downloadIndicator = null;
    target.downloadingIcon = null;
    target.downloadedSize = null;
    target.publishHighlightIndicator = null;
  }
}
