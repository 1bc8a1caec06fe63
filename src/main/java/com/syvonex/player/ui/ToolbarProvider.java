/*
 * Gives access to the screen's Toolbar.
 */
package com.syvonex.player.ui;

import android.support.v7.widget.Toolbar;

public interface ToolbarProvider {
	Toolbar getToolbar();
}
