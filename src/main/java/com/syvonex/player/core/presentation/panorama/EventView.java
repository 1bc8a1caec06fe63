/*
 * View contract for displaying one Event, plus one method to show and one to hide a loading state.
 */
package com.syvonex.player.core.presentation.panorama;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Event;

public interface EventView extends BaseView {
    public void showEvent(Event event);

    public void showLoading3();

    public void hideLoading2();
}
