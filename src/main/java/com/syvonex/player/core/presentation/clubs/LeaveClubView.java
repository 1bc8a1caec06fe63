/*
 * Callbacks ClubLeavePresenter uses to report whether leaving a club failed or succeeded.
 */
package com.syvonex.player.core.presentation.clubs;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Club;

public interface LeaveClubView extends BaseView {
    void onLeaveFailed(Club club);

    void onLeaveSucceeded(Club club);
}
