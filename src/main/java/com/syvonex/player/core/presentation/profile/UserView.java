/*
 * View that displays a single User, on top of the base view contract.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.User;

public interface UserView extends BaseView {
  void showUser(User user);
}
