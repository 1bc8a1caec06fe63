/*
 * Search box listener that also receives expanded or collapsed state changes.
 */
package com.syvonex.player.core.presentation.events;

import android.support.v7.widget.SearchView;

public interface SearchListener extends SearchView.OnQueryTextListener {
    boolean onViewStateChanged(ViewStateHolder param);
}
