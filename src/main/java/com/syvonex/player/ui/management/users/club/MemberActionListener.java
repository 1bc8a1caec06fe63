/*
 * Actions a club member row reports for its approve button and its reject-or-remove button.
 */
package com.syvonex.player.ui.management.users.club;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

interface MemberActionListener {
    void approveUser(UserToManage user);
    void rejectUser(UserToManage user);
    void removeUser(UserToManage user);
}
