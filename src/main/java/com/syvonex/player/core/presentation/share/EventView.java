/*
 * View contract for showing an event with separator and formatted times, plus loading toggles.
 */
package com.syvonex.player.core.presentation.share;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Event;

public interface EventView extends BaseView {

  void showEvent(Event event, String eventSeparator, String formattedTime, String lastUpdateTime);

  void showLoading();
  void hideLoading();
}
