/*
 * View that displays a user info model, on top of the base view contract.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.BaseView;

public interface UserInfoView extends BaseView {

  void showUserInfo(UserInfoModel user);
}
