/*
 * Callbacks for UserApprovalPresenter, one per action result, each carrying the user the action
 * targeted.
 */
package com.syvonex.player.core.presentation.usermanagement;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

public interface UserApprovalView extends BaseView{
    void approve(UserToManage userToManage);
    void reject(UserToManage userToManage);
}
