/*
 * Callback fired after a list has scrolled.
 */
package com.syvonex.player.ui;

public interface ScrollListener {
	void onListScrolled();
}
