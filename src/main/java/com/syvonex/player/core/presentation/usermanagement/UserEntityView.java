/*
 * Callback through which UserEntityPresenter shows the user once the fetch for it succeeds.
 */
package com.syvonex.player.core.presentation.usermanagement;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

public interface UserEntityView extends BaseView {

    void showUser(UserToManage user);

}
