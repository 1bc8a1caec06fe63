/*
 * View contract for displaying a User and three separate club lists, each delivered through its
 * own method.
 */
package com.syvonex.player.core.presentation.clubs;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.User;

import java.util.List;

public interface UserClubsView extends BaseView {
    void showUser(User user);

    void showAdminClubs(List<Club> clubList);

    void showUserClubs(List<Club> clubs);

    void showAllClubs(List<Club> clubs);
}
