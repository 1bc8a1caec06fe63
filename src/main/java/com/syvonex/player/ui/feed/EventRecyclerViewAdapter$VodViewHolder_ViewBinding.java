/*
 * Extends the general card binding for a VodViewHolder with the score board, the downloaded,
 * favorite and downloading icons and the download percentage text. The superclass constructor
 * binds the shared card views first. unbind clears these five fields and then defers to the
 * superclass, and a second unbind throws.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class EventRecyclerViewAdapter$VodViewHolder_ViewBinding extends EventRecyclerViewAdapter$GeneralViewHolder_ViewBinding {
  private EventRecyclerViewAdapter.VodViewHolder target;

  public EventRecyclerViewAdapter$VodViewHolder_ViewBinding(EventRecyclerViewAdapter.VodViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.vodScoreBoard = Utils.findRequiredViewAsType(source, R.id.vod_score_board, "field 'vodScoreBoard'", TextView.class);
    // vodDownloadEvent is the finished-download icon and downloadingIcon holds the progress
    // animation; their ids differ only by downloaded versus downloading, so keep them apart when
    // editing the layout.
    target.vodDownloadEvent = Utils.findRequiredViewAsType(source, R.id.vod_downloaded_event, "field 'vodDownloadEvent'", ImageView.class);
    target.vodFavoriteEvent = Utils.findRequiredViewAsType(source, R.id.vod_favorite_event, "field 'vodFavoriteEvent'", ImageView.class);
    target.downloadingIcon = Utils.findRequiredViewAsType(source, R.id.vod_downloading_event, "field 'downloadingIcon'", ImageView.class);
    target.downloadedSize = Utils.findRequiredViewAsType(source, R.id.downloaded_size, "field 'downloadedSize'", TextView.class);
  }

  @Override
  public void unbind() {
    EventRecyclerViewAdapter.VodViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vodScoreBoard = null;
    target.vodDownloadEvent = null;
    target.vodFavoriteEvent = null;
    target.downloadingIcon = null;
    target.downloadedSize = null;

    super.unbind();
  }
}
