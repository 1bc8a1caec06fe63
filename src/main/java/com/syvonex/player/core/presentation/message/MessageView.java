/*
 * Contract for a view that shows a plain or a titled message.
 */
package com.syvonex.player.core.presentation.message;

import com.syvonex.player.core.presentation.BaseView;

public interface MessageView extends BaseView {
  void showMessage(String message);
  void showTitledMessage(String title, String message);
}
