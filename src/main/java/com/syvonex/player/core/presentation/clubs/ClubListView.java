/*
 * Display calls ClubListPresenter makes: new or refreshed club lists, a single item's join status
 * change and the end of loading.
 */
package com.syvonex.player.core.presentation.clubs;

import com.syvonex.player.core.presentation.DataView;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;

import java.util.List;

public interface ClubListView<T> extends DataView<T> {
    void showClubs(List<Club> clubs);

    void showRefreshedClubs(List<Club> clubs);

    void onClubStatusChanged(int pos, Club club, ClubStatus newStatus);

    void hideLoading();
}
