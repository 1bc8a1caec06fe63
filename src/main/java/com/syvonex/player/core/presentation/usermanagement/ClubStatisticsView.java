/*
 * Contract for the screen that receives one club statistics result per successful request from
 * ClubStatisticsPresenter.
 */
package com.syvonex.player.core.presentation.usermanagement;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;

public interface ClubStatisticsView extends BaseView {
    void showClubStatistics(ClubStatisticInfo clubs);
}
