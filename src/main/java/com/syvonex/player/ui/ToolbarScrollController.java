/*
 * Sets AppBarLayout scroll flags on a provided Toolbar from a RecyclerView's state. Each scroll
 * computes the flags from the visible item range and passes them, with the current item count, to
 * applyToolbarOffset. applyToolbarOffset skips repeated resets to 0 while the count is unchanged.
 */
package com.syvonex.player.ui;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.auth.UiUtils;

public class ToolbarScrollController implements ScrollListener {
	private static final String TAG = "a";

	private final RecyclerView.Adapter adapter;
	private final LinearLayoutManager layoutManager;
	private final String name;
	private final ToolbarProvider toolbarProvider;
	/**
	 * Starts at -1, which no item count equals, so the first call always applies the flags.
	 */
	private int lastItemCount = -1;
	private int lastOffset;

	public ToolbarScrollController(RecyclerView.Adapter adapter,
								   LinearLayoutManager layoutManager,
								   ToolbarProvider toolbarProvider,
								   String name) {
		SystemUtils.checkNotNull(adapter, "Adapter can not be null");
		SystemUtils.checkNotNull(layoutManager, "Adapter can not be null");
		SystemUtils.checkNotNull(toolbarProvider, "Adapter can not be null");
		this.adapter = adapter;
		this.layoutManager = layoutManager;
		this.name = name;
		this.toolbarProvider = toolbarProvider;
	}

	/**
	 * Applies a flag value chosen by the caller, filtered the same way as on scroll.
	 */
	public void refresh(int offset) {
		applyToolbarOffset(toolbarProvider.getToolbar(), offset, adapter.getItemCount());
	}

	@Override
	public void onListScrolled() {
		int offset = computeToolbarOffset();
		applyToolbarOffset(toolbarProvider.getToolbar(), offset, adapter.getItemCount());
	}

	private void applyToolbarOffset(Toolbar toolbar, int offset, int itemCount) {
		// A changed item count always applies the flags. With the same count, nonzero flags apply,
		// and 0 applies only if the last applied value was 0. For example, with 10 items and last
		// flags 5 (SCROLL | ENTER_ALWAYS), a new 0 changes nothing.
		if (lastItemCount != itemCount) {
			UiUtils.setScrollFlags(toolbar, offset);
			lastItemCount = itemCount;
			lastOffset = offset;
		} else if (offset != 0) {
			UiUtils.setScrollFlags(toolbar, offset);
			lastOffset = offset;
		} else if (lastOffset == 0) {
			UiUtils.setScrollFlags(toolbar, offset);
		}
	}

	// The toolbar stays fixed when all items fit on the screen
	private int computeToolbarOffset() {
		int firstVisible = layoutManager.findFirstVisibleItemPosition();
		int lastVisible = layoutManager.findLastVisibleItemPosition();

		// For example, with positions 0 to 9 visible, visibleItems is 9; with 10 items, itemCount
		// is 9, so 9 >= 9 returns 0.
		int visibleItems = lastVisible - firstVisible;
		int itemCount = adapter.getItemCount() - 1;

		return visibleItems >= itemCount
				? 0
				: AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS;
	}
}
