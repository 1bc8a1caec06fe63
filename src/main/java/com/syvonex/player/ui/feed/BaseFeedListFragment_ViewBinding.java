/*
 * ButterKnife binder for BaseFeedListFragment: the constructor looks up the four required views by
 * id in the source view and assigns them to the fragment's fields, and unbind clears them. The
 * lookup helper is given each field's name along with its id and type.
 */
package com.syvonex.player.ui.feed;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.view.DefaultEmptyView;

import syvonex.socialgoal.R;

public class BaseFeedListFragment_ViewBinding implements Unbinder {
  private BaseFeedListFragment target;

  @UiThread
  public BaseFeedListFragment_ViewBinding(BaseFeedListFragment target, View source) {
    this.target = target;

    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.main_empty_layout, "field 'emptyLayout'", DefaultEmptyView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.poweredBy = Utils.findRequiredViewAsType(source, R.id.powered_by, "field 'poweredBy'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseFeedListFragment target = this.target;
    // Unbind works once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyLayout = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.poweredBy = null;
  }
}
