/*
 * Per-item view keyed by string id: it shows or removes an item, is told of a granted permission,
 * and receives loads.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.LoadCallback;

public interface ClipStringView extends BaseView, LoadCallback<String> {

	void showItem(String itemId);

	void showItemRemoved(String clipId);

	void onPermissionGranted();
}
