/*
 * Lets components follow a ViewPager's page changes and ask whether a given page is enabled.
 */
package com.syvonex.player.ui;

import android.support.v4.view.ViewPager;

public interface PageChangeHost {

	void addOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	boolean isPageEnabled(int page);
}
