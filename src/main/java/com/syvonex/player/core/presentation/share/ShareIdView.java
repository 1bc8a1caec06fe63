package com.syvonex.player.core.presentation.share;

import com.syvonex.player.core.presentation.BaseView;

/**
 * The presenter calls openEvent with the parsed event and 0 on success, or with null and -1 on
 * failure.
 */
public interface ShareIdView extends BaseView {

  void showLoading();

  /**
   * Tries to open view containing Event with eventId
   *
   * @param event the Event to be opened
   */
  void openEvent(Object event, int errorCode);

  void hideLoading();
}
