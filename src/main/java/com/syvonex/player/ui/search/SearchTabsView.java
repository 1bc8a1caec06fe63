/*
 * Search screen contract: apply or clear a listener's filter, and read the current query and tab
 * titles.
 */
package com.syvonex.player.ui.search;

import android.util.SparseArray;

import com.syvonex.player.core.presentation.events.SearchListener;

public interface SearchTabsView {
	
	void applyFilter(SearchListener searchListener);
	
	void clearFilter(SearchListener searchListener);
	
	String getQuery();
	
	SparseArray<String> getTabTitles();
}
