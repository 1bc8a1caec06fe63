/*
 * Screen contract for UsersManagementPresenter, which calls showUsers with filtered set to true
 * only for pages loaded from a pagination link.
 */
package com.syvonex.player.core.presentation.usermanagement;

import com.syvonex.player.core.presentation.DataView;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.List;

public interface UsersListView extends DataView<Void> {

    void showUsers(List<UserToManage> users, boolean filtered);

}
