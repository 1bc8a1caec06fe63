/*
 * Receives loaded user info, or an error signal, for display.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.model.UserInfoModel;

public interface MeView {
  void showError();
  void showMe(UserInfoModel user);
}
